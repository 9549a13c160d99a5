package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a history query, handing it the dates by which it orders commits.
 */
public interface QueryExecutor
{
  /**
   * Runs queries at once, ordering by committer date.
   */
  QueryExecutor COMMIT_TIME = query -> query.accept(DateSource.COMMIT_TIME);

  void runQuery(@NotNull Consumer<DateSource> query);
}
