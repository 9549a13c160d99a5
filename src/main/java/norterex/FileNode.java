package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file or directory of the Files view, known by its path.
 */
public interface FileNode {
    @NotNull
    RepoPath getPath();
}
