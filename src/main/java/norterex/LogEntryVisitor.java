package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the included commits of a history walk into log entries for a handler; as the walk's
 * commit factory it makes plain SortableCommits.
 */
class LogEntryVisitor implements CommitFactory, CommitVisitor
{
  private final LogEntryHandler handler;
  private final List<ShaLocation> locations;

  /**
   * @param locations the walk's start points
   */
  LogEntryVisitor(@NotNull LogEntryHandler handler, @NotNull List<ShaLocation> locations)
  {
    this.handler = handler;
    this.locations = locations;
  }

  @Override
  public Object createObject(AnyObjectId objectId)
  {
    return new SortableCommit(objectId);
  }

  /**
   * Commits that are not included are passed over; the handler returning false ends the walk.
   */
  @Override
  public boolean visit(@NotNull Object commit, PathInfo[] infos, @NotNull List parents, boolean included)
  {
    if (!included)
      return true;

    final List<RevCommit> followed = new ArrayList<>();
    for (Object parent : parents)
      followed.add((RevCommit)parent);
    return handler.handleLogEntry(new LogEntry((RevCommit)commit, followed, infos));
  }

  @Override
  public String toString()
  {
    return "LogEntryVisitor" + locations;
  }
}
