/*
 * Holds one status-scan result for a submodule or nested repository: its path, its resolved path,
 * optional index data and its change kind. All four are set once in the constructor. getState is
 * package-private, so only code in this package reads the change kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a submodule or of a nested repository found by a status scan.
 */
public final class SubmoduleStatus {
    private final RepoPath path;
    private final RepoPath resolvedPath;
    private final IndexInfo indexInfo;
    private final ChangeKind state;

    public SubmoduleStatus(@NotNull final RepoPath path, @NotNull final RepoPath resolvedPath, @Nullable final IndexInfo indexInfo, @NotNull final ChangeKind state) {
        this.path = path;
        this.resolvedPath = resolvedPath;
        this.indexInfo = indexInfo;
        this.state = state;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getResolvedPath() {
        return resolvedPath;
    }

    /**
     * Null when the constructor was given no index data, so callers must check before using it.
     */
    @Nullable
    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    @NotNull
    ChangeKind getState() {
        return state;
    }

    /**
     * Joins the path and the change kind, e.g. "lib: <state>", for log output.
     */
    @Override
    public String toString() {
        return path + ": " + state;
    }
}
