package norterex;

/**
 * The commands the program offers beside its menus; none are registered yet.
 */
public final class CommandRegistry {
}
