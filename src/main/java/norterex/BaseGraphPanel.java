/*
 * Colors a commit graph according to which rows a subclass links to the highlighted refs. reload
 * reads the refs from the RefSource, empties the pair set and the groups, and has collectPairs
 * refill them from the nodes last given to setNodes or setModel. paintGraph, getNodeColor and
 * getNodeBackground then only read these sets. setDisplay must run before any painting, because it
 * creates the colors, and dispose releases them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for providing a graph panel.
 */
public abstract class BaseGraphPanel extends BaseView {

  @NotNull
  private final RefSource source;
  /**
   * When true, paintGraph stops at the first row model that has no matching pair.
   */
  private final boolean exclusive;

  /**
   * Pairs of connected rows that are drawn highlighted.
   */
  private final Set<NodePair> selectedPairs = new HashSet<>();
  /**
   * Groups of nodes, one group per {@link RefSource#getHighlighted()}
   */
  private final List<Set<RowModel>> pairGroups = new ArrayList<>();

  /**
   * Replaced by a copy of the layout's nodes on every setNodes call.
   */
  private List<CommitNode> selectedNodes = new ArrayList<>();

  private Set<ShaSource> highlightedRefs = new HashSet<>();

  /**
   * Null until setDisplay has run.
   */
  private GraphColors colors;

  protected BaseGraphPanel(boolean exclusive, @NotNull RefSource source) {
    super(new DefaultGraphConfig());
    this.exclusive = exclusive;
    this.source = source;
  }

  /**
   * Finds groups of pairs between {@link RefSource#getHighlighted()}.
   */
  protected abstract void collectPairs(
      List<ShaSource> highlighted,
      Set<NodePair> selectedPairs,
      List<Set<RowModel>> pairGroups,
      List<CommitNode> selectedNodes);

  public void setNodes(CommitGraphLayout model) {
    this.selectedNodes = new ArrayList<>(model.getNodes());

    reload();
  }

  @Override
  public final void setDisplay(@NotNull Display display) {

    super.setDisplay(display);

    colors = new GraphColors(display);
  }

  @Override
  public final void dispose() {
    super.dispose();
    GraphThemeColors.dispose(colors);
  }

  @Override
  public final void paintGraph(RowPainter rowPainter, List<RowModel> rowModelList, boolean rowEmpty, ColorSink sink) {

    // Starts with the unavailable look, which is changed only if at least one row model matches a
    // pair.
    sink.setColor(colors.getConnectorUnavailableColor());
    sink.setLineWidth(1);

    Color connectorAvailableColor = null;

    for (RowModel model : rowModelList) {
      // NodePair equality depends on order, so the pair built here must list its rows in the same
      // order collectPairs used.
      boolean exists = selectedPairs.size() > 0 && selectedPairs.contains(
          new NodePair(model, rowPainter.getRow()));
      if (!exists) {
        // Example: with models A, B and C, where A matches and B does not, the method returns at B
        // and never applies the available color or width 0.
        if (exclusive)
          return;
        continue;
      }

      connectorAvailableColor = colors.getConnectorAvailableColor();
    }

    if (connectorAvailableColor == null)
      return;

    sink.setColor(connectorAvailableColor);
    sink.setLineWidth(0);
  }

  @NotNull
  @Override
  public final Color getNodeColor(@NotNull RowModel row) {
    final CommitNode commitNode = (CommitNode) row.getNode();
    // Highlighted refs take precedence over group membership.
    if (highlightedRefs.contains(commitNode.getSha())) {
      return colors.getAnchorColor();
    }

    for (Set<RowModel> group : pairGroups) {
      if (group.contains(row)) {
        return colors.getConnectorAvailableColor();
      }
    }

    return colors.getConnectorUnavailableColor();
  }

  @Nullable
  @Override
  public Color getNodeBackground(@NotNull RowModel row, boolean selected) {
    final ShaSource shaSource = ((CommitNode) row.getNode()).getSha();
    if (shaSource == null || highlightedRefs.contains(shaSource))
      return super.getNodeBackground(row, selected);

    // This returns the light color as soon as any group lacks the row, so the default background
    // remains only for rows in every group or when there are no groups. Example: with two groups
    // and a row only in the first, the second group gives the light color.
    for (Set<RowModel> group : pairGroups) {
      if (!group.contains(row)) {
        return colors.getLightForegroundColor();
      }
    }

    return super.getNodeBackground(row, selected);
  }

  public void refresh() {
    reload();
  }

  private void reload() {
    final List<ShaSource> highlighted = source.getHighlighted();
    // Copied into a set so the lookups while painting are hash lookups.
    highlightedRefs = new HashSet<>(highlighted);

    selectedPairs.clear();
    pairGroups.clear();

    collectPairs(Collections.unmodifiableList(highlighted), selectedPairs, pairGroups, selectedNodes);
  }

  @Override
  public void setModel(Model model) {
    // Throws ClassCastException for any model that is not a CommitGraphLayout.
    setNodes((CommitGraphLayout) model);
  }
}
