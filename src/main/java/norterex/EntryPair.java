package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit passed while following a path's history, with the entry the path has there.
 */
final class EntryPair
{
  private final SortableCommit commit;
  private final PathEntry entry;

  EntryPair(@NotNull SortableCommit commit, @NotNull PathEntry entry)
  {
    this.commit = commit;
    this.entry = entry;
  }

  @NotNull
  SortableCommit getCommit()
  {
    return commit;
  }

  @NotNull
  PathEntry getEntry()
  {
    return entry;
  }
}
