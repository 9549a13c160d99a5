package norterex;

import java.util.Date;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * The date a history walk orders a (parsed) commit by.
 */
public interface DateSource
{
  /**
   * The committer date, as git log orders commits.
   */
  DateSource COMMIT_TIME = commit -> new Date(commit.getCommitTime() * 1000L);

  @NotNull
  Date dateOf(@NotNull RevCommit commit);
}
