/*
 * A revision walk whose commits come from the history walker's factory, so parsed commits are the
 * types the walker casts to.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitWalk extends RevWalk
{
  final HistoryWalker owner;

  CommitWalk(HistoryWalker owner, ObjectReader objectReader)
  {
    super(objectReader);
    this.owner = owner;
  }

  @Override
  protected RevCommit createCommit(AnyObjectId id)
  {
    return (RevCommit)owner.factory.createObject(id);
  }
}
