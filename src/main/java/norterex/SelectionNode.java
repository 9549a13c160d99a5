package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The selected commit of a repository's log, as drag and drop on extension rows sees it.
 */
public final class SelectionNode {
  @NotNull
  private final RepositoryRoot repository;
  @NotNull
  private final ShaSource commitId;

  private SelectionNode(@NotNull RepositoryRoot repository, @NotNull ShaSource commitId) {
    this.repository = repository;
    this.commitId = commitId;
  }

  @NotNull
  public static SelectionNode of(@NotNull RepositoryRoot repository, @NotNull ShaSource commitId) {
    return new SelectionNode(repository, commitId);
  }

  @NotNull
  public RepositoryRoot getRepository() {
    return repository;
  }

  @NotNull
  public ShaSource getCommitId() {
    return commitId;
  }
}
