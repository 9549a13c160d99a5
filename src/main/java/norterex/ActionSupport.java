package norterex;

/**
 * The action support a changes view is made with.
 */
public final class ActionSupport {
}
