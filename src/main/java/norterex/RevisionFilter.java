package norterex;

/**
 * The revisions the log shows.
 */
public final class RevisionFilter {
}
