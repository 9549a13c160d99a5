/*
 * UI timer that runs one fixed action each time it fires; AbstractLogGraph uses it to rebuild the
 * log tab title.
 */
package norterex;

class ProgressTimer extends UiTimer {
   final Runnable action;
   final AbstractLogGraph owner;

   ProgressTimer(AbstractLogGraph owner, int interval, boolean repeat, ViewHandle handle, Runnable action) {
      super(interval, repeat, handle);
      this.owner = owner;
      this.action = action;
   }

   @Override
   protected void fire() {
      this.action.run();
   }
}
