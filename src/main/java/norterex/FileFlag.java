package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The extra state of a path beside its index and work-tree states: unmodified, ignored or not
 * checked out (skipped).
 */
public enum FileFlag {
    UNMODIFIED,
    IGNORED,
    SKIPPED;

    /**
     * Whether the flag marks the path as unchanged: UNMODIFIED, and SKIPPED too when skipped
     * counts.
     */
    public static boolean isUnchanged(@Nullable final FileFlag flag, final boolean skippedCounts) {
        return flag == UNMODIFIED || skippedCounts && flag == SKIPPED;
    }
}
