/*
 * Reloads the current log state on the task thread, then applies the result on the panel's owner
 * thread through loadGraph with the stored selection request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefreshTask extends LogTask {
   final SelectionRequest request;
   final AbstractLogGraph owner;

   RefreshTask(AbstractLogGraph owner, String name, SelectionRequest request) {
      super(name);
      this.owner = owner;
      this.request = request;
   }

   @Override
   protected void execute(@NotNull ProgressSink progress, @NotNull CancelCheck monitor) throws StreamException {
      // With no current state there is nothing to load, so no UI update is scheduled either.
      LogState state = this.owner.getCurrentState();
      if (state == null) {
         return;
      }

      // The load reports no progress. loadGraph checks for the UI thread, so it is posted to the
      // panel's owner instead of being called here.
      this.owner.runLoad(state, ProgressSink.NONE, monitor);
      UiThread.runOnOwner(() -> {
         this.owner.loadGraph(SelectionRequest.resolve(this.request, this.owner.refsPanel), false, false);
      }, this.owner.refsPanel);
   }
}
