/*
 * Decides whether an item's index state, worktree state and extra flag fall in configured sets,
 * requiring either all three or any one to match, and reports a fixed cancelled flag. Null sets
 * become empty sets at construction, so matching never dereferences a null set.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class ChangeFilter implements ItemFilter {
    /**
     * Empty sets with matchAll true mean matches always returns false, and cancelled is false;
     * note the constructor takes cancelled before matchAll.
     */
    public static final ChangeFilter NONE = new ChangeFilter(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), false, true);
    private final Set indexFilter;
    private final Set worktreeFilter;
    private final Set extraFilter;
    private final boolean matchAll;
    private final boolean cancelled;

    public ChangeFilter(@Nullable Set indexFilter, @Nullable Set worktreeFilter, @Nullable Set extraFilter, boolean cancelled, boolean matchAll) {
        this.cancelled = cancelled;
        this.indexFilter = indexFilter != null ? indexFilter : Collections.emptySet();
        this.worktreeFilter = worktreeFilter != null ? worktreeFilter : Collections.emptySet();
        this.extraFilter = extraFilter != null ? extraFilter : Collections.emptySet();
        this.matchAll = matchAll;
    }

    @Override
    public boolean matches(@Nullable ChangeType indexState, @Nullable WorkingTreeStatus worktreeState, @Nullable FileFlag extraFlag) {
        boolean indexMatches = indexState != null && this.indexFilter.contains(indexState);
        boolean worktreeMatches = worktreeState != null && worktreeFilter.contains(worktreeState);
        boolean extraMatches = extraFlag != null && this.extraFilter.contains(extraFlag);
        // A null state never matches its set, so in all-match mode any null argument makes the
        // result false.
        return matchAll ? indexMatches && worktreeMatches && extraMatches : indexMatches || worktreeMatches || extraMatches;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
