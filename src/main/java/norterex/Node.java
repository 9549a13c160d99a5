package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * A commit of a history walk that keeps the path infos the walk found for it.
 */
public class Node extends SortableCommit
{
  PathInfo[] infos;

  public Node(AnyObjectId objectId)
  {
    super(objectId);
  }
}
