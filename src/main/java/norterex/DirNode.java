package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A directory of the Files view's tree.
 */
final class DirNode implements FileNode {
    private final RepoPath path;

    DirNode(@NotNull RepoPath path) {
        this.path = path;
    }

    /**
     * The directory's path, the key it is selected and expanded by.
     */
    @NotNull
    RepoPath getKey() {
        return path;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }
}
