package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a repository: the repository and the file's path in it.
 */
public final class RepositoryFile implements FileRef {
    @NotNull
    private final RepositoryRoot repository;
    @NotNull
    private final RepoPath path;

    public RepositoryFile(@NotNull RepositoryRoot repository, @NotNull RepoPath path) {
        this.repository = repository;
        this.path = path;
    }

    @NotNull
    public RepositoryRoot getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }
}
