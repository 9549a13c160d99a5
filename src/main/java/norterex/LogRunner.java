/*
 * Runs a history walk inside a query that supplies the date source, turning visited commits into
 * log entries for the handler. In all-parents mode the walk fills a commit graph, which is then
 * traversed to feed the visitor; otherwise the visitor both creates the commits and receives them
 * straight from the walk.
 */
package norterex;

import java.io.IOException;
import java.util.List;

public class LogRunner
{
  private final QueryExecutor queryRunner;
  private int entryCount;

  public LogRunner(QueryExecutor queryExecutor)
  {
    queryRunner = queryExecutor;
  }

  public void runWalk(List<ShaLocation> locations, boolean showNested, boolean showUnmatchedAndroidFiles, int renameSimilarity, ParentMode parentMode, Session session, LogEntryHandler logEntryHandler, ProgressMonitor progress)
  {
    queryRunner.runQuery(dateSource -> {
      try
      {
        LogEntryVisitor visitor = new LogEntryVisitor(logEntry -> logEntryHandler.handleLogEntry(logEntry), locations);

        if (parentMode == ParentMode.ALL_PARENTS)
        {
          CommitGraph graph = new CommitGraph();
          // Arguments go by position: showNested becomes followRenames, showUnmatchedAndroidFiles
          // becomes dropUnmatched, and renameSimilarity becomes the follow depth.
          HistoryWalker historyWalker = new HistoryWalker(parentMode, graph, showNested, showUnmatchedAndroidFiles, renameSimilarity);
          historyWalker.walk(session, dateSource, locations, graph, progress);
          graph.traverse(visitor);
          // entryCount grows across runs by the walker's loop-pass count, which includes skipped
          // repeats and the final empty poll.
          entryCount += historyWalker.getCommitCount();
        }
        else
        {
          HistoryWalker historyWalker = new HistoryWalker(parentMode, visitor, showNested, showUnmatchedAndroidFiles, renameSimilarity);
          historyWalker.walk(session, dateSource, locations, visitor, progress);
          entryCount += historyWalker.getCommitCount();
        }
      }
      catch (IOException e)
      {
        throw new QueryIOException(e);
      }
    });
  }
}
