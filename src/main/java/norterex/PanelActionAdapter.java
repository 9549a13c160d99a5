/*
 * Runs the handlers' activate action on the panel's sorted nodes, and does nothing when the panel
 * has none.
 */
package norterex;

/**
 * Runs the window's action for the panel's selected rows.
 */
final class PanelActionAdapter implements Runnable {
   private final AbstractRefsPanel panel;
   private final ActionHandlers handlers;

   PanelActionAdapter(AbstractRefsPanel panel, ActionHandlers handlers) {
      this.panel = panel;
      this.handlers = handlers;
   }

   @Override
   public void run() {
      // An empty list skips the handlers, so activate never gets an empty list.
      if (!this.panel.getSortedNodes().isEmpty()) {
         this.handlers.activate(this.panel.getSortedNodes());
      }
   }
}
