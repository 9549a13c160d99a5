package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One path a status scan reports, with its work-tree state and its index state (null for a path
 * git does not track).
 */
public final class ScanEntry {
    private final RepoPath path;
    private final WorkingTreeState workingTreeState;
    private final IndexState indexState;

    public ScanEntry(@NotNull final RepoPath path, @NotNull final WorkingTreeState workingTreeState, @Nullable final IndexState indexState) {
        this.path = path;
        this.workingTreeState = workingTreeState;
        this.indexState = indexState;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public WorkingTreeState getWorkingTreeState() {
        return workingTreeState;
    }

    @Nullable
    public IndexState getIndexState() {
        return indexState;
    }
}
