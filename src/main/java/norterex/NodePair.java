/*
 * An ordered pair of rows used as a hash key, where two pairs are equal only if both rows are the
 * same objects in the same order.
 */
package norterex;

/**
 * Represents connection between 2 nodes on the graph.
 */
public class NodePair {
  private final RowModel source;
  private final RowModel target;

  protected NodePair(RowModel source, RowModel target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public boolean equals(Object o) {
    // Uses an exact class check, so a subclass instance never equals a NodePair.
    if (o == null || o.getClass() != NodePair.class)
      return false;

    NodePair other = (NodePair) o;
    return other.source == source && other.target == target;
  }

  @Override
  public int hashCode() {
    // XOR gives (a, b) and (b, a) the same hash even though they are not equal.
    return source.hashCode() ^ target.hashCode();
  }
}
