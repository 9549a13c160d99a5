package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a changes view shows for one item: the file and its two sides, loaded from the repository.
 */
public interface ChangesRow {
    @NotNull
    RepositoryRoot getRepository();

    @NotNull
    RepoPath getPath();

    @NotNull
    ComparisonContent loadContent(@NotNull GitRepository repository) throws StreamException;
}
