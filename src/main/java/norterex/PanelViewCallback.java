package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The callback of a refs panel's view: activated rows go to the row handler, state texts come
 * from the panel's row provider.
 */
final class PanelViewCallback implements ViewCallback {
   private final AbstractRefsPanel panel;
   private final RowActionHandler handler;

   PanelViewCallback(AbstractRefsPanel panel, RowActionHandler handler) {
      this.panel = panel;
      this.handler = handler;
   }

   @Override
   public void rowsActivated(@NotNull List rows) {
      this.handler.rowsActivated(this.panel, rows);
   }

   @Nullable
   @Override
   public String getState(@NotNull CommitNode row) {
      return this.panel.getRowProvider().getState(row);
   }
}
