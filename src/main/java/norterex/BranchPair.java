package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Two refs that belong together: a remote's develop and master branches, or the base branch a
 * Git-Flow branch was started from and the commit the base was at then.
 */
record BranchPair(@NotNull Ref first, @NotNull Ref second) {
}
