/*
 * Background task that passes a fixed set of nodes and a refresh mode to its graph's runRefresh,
 * forwarding the progress sink and cancellation check.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GraphRefreshTask extends LogTask {
   final Set nodes;
   final RefreshMode mode;
   final AbstractLogGraph owner;

   GraphRefreshTask(AbstractLogGraph owner, String name, Set nodes, RefreshMode mode) {
      super(name);
      this.owner = owner;
      this.nodes = nodes;
      this.mode = mode;
   }

   @Override
   protected void execute(@NotNull ProgressSink progress, @NotNull CancelCheck monitor) throws StreamException {
      this.owner.runRefresh(this.nodes, this.mode, progress, monitor);
   }
}
