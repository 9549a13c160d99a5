package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A path found in another commit's tree, such as the source of a rename.
 */
public final class Reference
{
  private final RepoPath entry;

  public Reference(@NotNull RepoPath entry)
  {
    this.entry = entry;
  }

  @NotNull
  public RepoPath getEntry()
  {
    return entry;
  }
}
