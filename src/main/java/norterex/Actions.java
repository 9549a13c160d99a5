package norterex;

/**
 * The Log window's actions, handed to its views.
 */
public final class Actions {
}
