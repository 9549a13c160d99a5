package norterex;

/**
 * How an {@link Item} shows up in a menu.
 */
public enum ItemStyle {
    /** A plain command item. */
    push,
    /** A check item: shows a check mark while the item is checked, and a click toggles it. */
    off
}
