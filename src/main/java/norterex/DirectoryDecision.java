package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A directory's classification in a status scan, with its index path and the path it was found
 * under.
 */
public final class DirectoryDecision {
    private final RepoPath path;
    private final RepoPath resolvedPath;
    private final DirectoryState state;

    public DirectoryDecision(@NotNull final RepoPath path, @NotNull final RepoPath resolvedPath, @NotNull final DirectoryState state) {
        this.path = path;
        this.resolvedPath = resolvedPath;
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

    @NotNull
    public DirectoryState getState() {
        return state;
    }
}
