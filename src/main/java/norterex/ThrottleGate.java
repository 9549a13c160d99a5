/*
 * Limits throttled log refreshes. A refresh is allowed only while a change is pending and at least
 * 100 ms have passed since the last requested refresh finished on the UI thread.
 */
package norterex;

class ThrottleGate implements RefreshThrottle {
   /**
    * Written in requestRefresh on the panel's owner thread and read in shouldRefresh. volatile
    * makes that write visible to the reading thread.
    */
   private volatile long nextAllowedTime;
   final AbstractLogGraph owner;

   ThrottleGate(AbstractLogGraph owner) {
      this.owner = owner;
   }

   @Override
   public boolean shouldRefresh(LogSnapshot info) {
      // For example, with a refresh done at 950 ms, a pending change at 1000 ms is refused because
      // 1000 < 1050. At 1060 ms the gate resets to 0 and allows it.
      if (info.getPendingChange() == null) {
         return false;
      } else if (System.currentTimeMillis() < this.nextAllowedTime) {
         return false;
      } else {
         this.nextAllowedTime = 0L;
         return true;
      }
   }

   @Override
   public void requestRefresh() {
      // loadGraph is called with force and wasUpdating both true. The 100 ms window starts only
      // after it returns.
      UiThread.runOnOwner(() -> {
         this.owner.loadGraph(null, true, true);
         // suppress further refreshes for 100 ms
         this.nextAllowedTime = System.currentTimeMillis() + 100L;
      }, this.owner.refsPanel);
   }
}
