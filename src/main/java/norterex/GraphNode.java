/*
 * Commit node for the graph pass, holding parents, inclusion and traversal marks; its text shows a
 * star when included.
 */
package norterex;

import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

public class GraphNode extends Node
{
  List parents;
  boolean isChild;
  boolean included;
  boolean visited;
  GraphNode root;

  public GraphNode(ObjectId objectid)
  {
    super(objectid);
  }

  @Override
  public String toString()
  {
    return (!included ? "" : "*") +
            name() + " (root=" + root + ")";
  }
}
