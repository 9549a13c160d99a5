package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits table of the Log window: the rows that pass the filter, in a {@link LogTableView}
 * whose graph panel highlights the commits of the refs selected in the branches list.
 */
final class CommitsPanel extends AbstractRefsPanel {
   private final LogFilter filter;
   private final BaseGraphPanel graph;

   CommitsPanel(@NotNull Preferences preferences, @NotNull RowProvider rowProvider, @NotNull LogFilter filter, @NotNull BaseGraphPanel graph, @NotNull MenuContributor actions) {
      super(false, preferences, rowProvider);
      this.filter = filter;
      this.graph = graph;
      this.setContextMenuHandler(actions);
   }

   /**
    * The rows whose message, author or id contain the filter text; all rows without filter.
    */
   @Override
   protected List filterNodes(@NotNull List nodes) {
      if (this.filter.isReset()) {
         return nodes;
      }

      final List result = new ArrayList();
      for (Object o : nodes) {
         final CommitNode node = (CommitNode) o;
         if (this.filter.accepts(node.getSubject(), node.getAuthorName(), String.valueOf(node.getSha()))) {
            result.add(node);
         }
      }
      return result;
   }

   @Override
   protected LogTableView createView(ViewCallback callback, Composite parent, ViewOptions options, ActionContext context) {
      final LogTableView view = new LogTableView(parent, callback, options, context);
      view.setGraph(this.graph);
      return view;
   }

   /**
    * The graph gets the layout the rows were loaded with.
    */
   @Override
   protected void onNodesChanged(@NotNull List nodes, @Nullable LogData node) {
      if (node != null && node.getState().layout != null) {
         this.graph.setModel(node.getState().layout);
      }
   }
}
