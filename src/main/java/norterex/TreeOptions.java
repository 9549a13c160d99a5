package norterex;

/**
 * The tree options a changes view is made with.
 */
public final class TreeOptions {
}
