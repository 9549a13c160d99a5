package norterex;

/**
 * How the log queries a file's history.
 */
public final class QueryOptions {
}
