package norterex;

import org.jetbrains.annotations.Nullable;

public interface ItemFilter {
    /**
     * Any of the three states may be null, and implementations decide how a missing state counts.
     */
    public abstract boolean matches(@Nullable ChangeType indexFilter, @Nullable WorkingTreeStatus worktreeState, @Nullable FileFlag extraFilter);

    public abstract boolean isCancelled();
}
