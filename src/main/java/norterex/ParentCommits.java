package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * The parents of a commit, in their order; empty for a root or a commit not parsed yet.
 */
final class ParentCommits
{
  private static final RevCommit[] NONE = new RevCommit[0];

  private ParentCommits()
  {
  }

  @NotNull
  static RevCommit[] of(@NotNull RevCommit commit)
  {
    final RevCommit[] parents = commit.getParents();
    return parents != null ? parents : NONE;
  }
}
