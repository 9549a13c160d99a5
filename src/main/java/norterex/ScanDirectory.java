package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository a status scan found nested in the work tree.
 */
public final class ScanDirectory {
    private final RepoPath directory;

    public ScanDirectory(@NotNull final RepoPath directory) {
        this.directory = directory;
    }

    @NotNull
    public RepoPath getDirectory() {
        return directory;
    }
}
