package norterex;

/**
 * The ellipsis that ends texts of menu items and buttons which open a dialog, e.g. "Open...".
 */
public final class Ellipsis {
    public static final String TEXT = "...";

    private Ellipsis() {
    }
}
