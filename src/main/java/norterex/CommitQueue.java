/*
 * Keeps pending commits sorted by the comparator so that poll hands out the newest commit first. A
 * commit time of -1 means unknown; it is fetched once from the date source and stored on the
 * commit before insertion.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class CommitQueue
{
  private final List<SortableCommit> queue = new ArrayList<>();
  private final DateSource dateSource;
  private final Comparator<SortableCommit> comparator;

  public CommitQueue(DateSource dateSource)
  {
    this.dateSource = dateSource;
    // Negated comparison sorts in descending order: a commit at time 200 goes ahead of one at 100.
    comparator = (r1, r2) -> -Long.compare(r1.commitTime, r2.commitTime);
  }

  public void add(SortableCommit commit)
  {
    if (commit.commitTime == -1)
    {
      commit.commitTime = dateSource.dateOf(commit).getTime();
    }

    CollectionUtils.insertSorted(queue, commit, comparator, false);
  }

  @Nullable
  public SortableCommit poll()
  {
    return queue.size() > 0 ? queue.remove(0) : null;
  }
}
