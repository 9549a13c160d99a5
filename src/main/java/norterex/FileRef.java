package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file given by its path in a repository.
 */
public interface FileRef {
    @NotNull
    RepoPath getPath();
}
