package norterex;

/**
 * The display settings of one side of the compare panel.
 */
public final class SideSettings {
}
