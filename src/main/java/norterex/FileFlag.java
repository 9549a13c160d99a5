package norterex;

/**
 * The extra state of a path beside its index and work-tree states: unmodified, ignored or not
 * checked out (skipped).
 */
public enum FileFlag {
    UNMODIFIED,
    IGNORED,
    SKIPPED
}
