/*
 * For each highlighted ref, records links from the selected nodes to child rows reachable from
 * that ref. Group i collects the rows reached for ref i. Runs non-exclusively.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Highlights branches when ref is selected.
 */
public final class RefGraphPanel extends BaseGraphPanel {
  private final NodeCacheHolder context;

  public RefGraphPanel(NodeCacheHolder context, @NotNull RefSource source) {
    // Non-exclusive, so in paintGraph unmatched rows are skipped rather than ending the paint.
    super(false, source);
    this.context = context;
  }

  @Override
  protected void collectPairs(
      List<ShaSource> highlighted,
      Set<NodePair> selectedPairs,
      List<Set<RowModel>> pairGroups,
      List<CommitNode> selectedNodes) {
    NodeCache nodeCache = context.getNodeCache();
    // Without a cache, the pairs and groups stay empty.
    if (nodeCache == null)
      return;

    // One empty group per ref keeps group indexes aligned with the refs, duplicates included.
    for (ShaSource _ignored : highlighted)
      pairGroups.add(new HashSet<>());

    ReachabilityIndex refIndex = ReachabilityIndex.create(new HashSet<>(highlighted), nodeCache.getNodes(), true);

    for (CommitNode node : selectedNodes) {
      for (int i = 0, size = highlighted.size(); i < size; i++) {
        final ShaSource ref = highlighted.get(i);
        final ShaSource shaSource = node.getSha();
        // Nodes without a sha are not skipped, so their child rows are still checked.
        if (shaSource != null && !refIndex.isReachable(ref, shaSource))
          continue;

        for (RowModel row : node.getRow().getRows()) {
          final ShaSource otherShaSource = ((CommitNode) row.getNode()).getSha();
          if (otherShaSource != null && refIndex.isReachable(ref, otherShaSource)) {
            selectedPairs.add(new NodePair(node.getRow(), row));
            pairGroups.get(i).add(row);
          }
        }
      }
    }
  }
}
