package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Collects the commits of a walk so that the roots of included commits can be marked included
 * before the commits are passed on to another visitor.
 */
class CommitGraph implements CommitFactory, CommitVisitor
{
  /**
   * All added commits, in the order in which they were added.
   */
  private final List<GraphNode> nodes = new ArrayList<>();

  @Override
  public Node createObject(AnyObjectId id)
  {
    return new GraphNode(id.toObjectId());
  }

  @Override
  public boolean visit(@NotNull Object commit, PathInfo[] infos, @NotNull List parents, boolean included)
  {
    return addNode((Node)commit, infos, parents, included);
  }

  public boolean addNode(@NotNull Node commit, PathInfo[] infos, @NotNull List parents, boolean included)
  {
    // The cast holds only for commits created by createObject of this graph.
    GraphNode node = (GraphNode)commit;
    node.included = included;
    node.infos = infos;
    node.parents = parents;
    for (Object o : parents)
    {
      GraphNode parent = (GraphNode)o;
      // A commit that is some commit's parent can never be a prospective root.
      parent.isChild = true;
    }
    nodes.add(node);
    return true;
  }

  public void traverse(CommitVisitor commitVisitor)
  {
    List<GraphNode> prospectiveRoots = new ArrayList<>();
    for (GraphNode node : nodes)
    {
      if (!node.isChild)
        prospectiveRoots.add(node);
    }

    // For each commit that is no other commit's parent, follow its first parents until we reach
    // a commit that was traversed before, or until we reach a commit that has no parents.
    //
    // A first parent takes over the root of the commit from which it was reached; every other
    // parent gets that commit as its root and starts a lineage of its own.

    while (!prospectiveRoots.isEmpty())
    {
      // Roots taken from the initial list keep a null root; only parents reached here get one.
      for (GraphNode node = prospectiveRoots.remove(0); node != null; )
      {
        List parents = node.parents;
        GraphNode next = null;
        for (int i = 0; i < Assertions.notNull(parents).size(); i++)
        {
          GraphNode parent = (GraphNode)parents.get(i);
          if (!parent.visited)
          {
            parent.visited = true;
            if (i == 0)
            {
              // The first-parent is traversed in the outer loop.
              parent.root = node.root;
              next = parent;
            }
            else
            {
              // For each of the remaining parents, traverse until we hit another
              // tree that is already enumerated.
              parent.root = node;
              prospectiveRoots.add(parent);
            }
          }
        }

        node = next;
      }
    }

    // Commits are added children first, so going backwards lets a root marked here pass the flag
    // on to its own root later in this loop.
    for (GraphNode node : CollectionUtils.reversed(nodes))
    {
      if (node.included && node.root != null)
      {
        // Mark the roots of included commits as included, too.
        node.root.included = true;
      }
    }

    for (GraphNode node : nodes)
    {
      List parents = node.parents;
      if (!node.included && parents.size() > 1)
      {
        // A merge that is not included is passed on with its first parent only.
        parents = Collections.singletonList(parents.get(0));
      }
      // The visitor returning false ends the traversal.
      if (!commitVisitor.visit(node, node.infos, parents, node.included))
        break;
    }
  }
}
