/*
 * Maps repository paths to files under a fixed work tree root.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository's work tree on disk.
 */
public final class WorkTree {
    private final File root;

    public WorkTree(@NotNull final File root) {
        this.root = root;
    }

    @NotNull
    public File getRoot() {
        return root;
    }

    @NotNull
    public File getFile(@NotNull final RepoPath path) {
        // The root path yields the root directory itself rather than a child built from its
        // relative path.
        return path.isRoot() ? root : new File(root, path.getRelativePath());
    }
}
