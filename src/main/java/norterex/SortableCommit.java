/*
 * A revision commit carrying its tracked path entries and a cached commit time, -1 until fetched.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class SortableCommit extends RevCommit
{
  PathEntry[] entries = new PathEntry[0];
  long commitTime = -1;

  public SortableCommit(AnyObjectId objectId)
  {
    super(objectId);
  }

  public long getCachedCommitTime()
  {
    return commitTime;
  }
}
