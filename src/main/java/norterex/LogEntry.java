package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * One commit of a path's log: the commit, the parents its history goes on with, and where the
 * tracked paths are in it.
 */
public final class LogEntry
{
  private final RevCommit commit;
  private final List<RevCommit> parents;
  private final PathInfo[] pathInfos;

  public LogEntry(@NotNull RevCommit commit, @NotNull List<RevCommit> parents, @NotNull PathInfo[] pathInfos)
  {
    this.commit = commit;
    this.parents = parents;
    this.pathInfos = pathInfos;
  }

  @NotNull
  public RevCommit getCommit()
  {
    return commit;
  }

  @NotNull
  public List<RevCommit> getParents()
  {
    return parents;
  }

  @NotNull
  public PathInfo[] getPathInfos()
  {
    return pathInfos;
  }
}
