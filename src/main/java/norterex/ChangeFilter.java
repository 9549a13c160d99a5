package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class ChangeFilter implements ItemFilter {
    /**
     * Matches nothing: with empty sets every term is false, and matchAll requires all of them.
     */
    public static final ChangeFilter NONE = new ChangeFilter(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), false, true);
    private final Set indexFilter;
    private final Set worktreeFilter;
    private final Set extraFilter;
    private final boolean matchAll;
    private final boolean cancelled;

    public ChangeFilter(@Nullable Set indexFilter, @Nullable Set worktreeFilter, @Nullable Set extraFilter, boolean cancelled, boolean matchAll) {
        this.cancelled = cancelled;
        // Null sets become empty sets, so matches never sees a null field.
        this.indexFilter = indexFilter != null ? indexFilter : Collections.emptySet();
        this.worktreeFilter = worktreeFilter != null ? worktreeFilter : Collections.emptySet();
        this.extraFilter = extraFilter != null ? extraFilter : Collections.emptySet();
        this.matchAll = matchAll;
    }

    @Override
    public boolean matches(@Nullable ChangeType indexFilter, @Nullable WorkingTreeStatus worktreeState, @Nullable FileFlag extraFilter) {
        // A null argument never matches, not even in match-any mode.
        boolean indexMatches = indexFilter != null && this.indexFilter.contains(indexFilter);
        boolean wortkreeMatches = worktreeState != null && worktreeFilter.contains(worktreeState);
        boolean extraMatches = extraFilter != null && this.extraFilter.contains(extraFilter);
        // In matchAll mode all three values must be present and contained. Otherwise a single hit
        // in any one set is enough.
        return matchAll ? indexMatches && wortkreeMatches && extraMatches : indexMatches || wortkreeMatches || extraMatches;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
