package norterex;

/**
 * The order the log shows commits in.
 */
public final class SortOrder {
}
