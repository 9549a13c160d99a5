package norterex;

/**
 * A timer of a view: {@link #fire} runs on the UI thread once the interval has passed after
 * {@link #schedule}, again and again if it repeats, and no more once the view is disposed. Create
 * it on the UI thread.
 */
abstract class UiTimer extends PeriodicTask {
   private final boolean repeat;
   private final ViewHandle handle;

   protected UiTimer(int interval, boolean repeat, ViewHandle handle) {
      super(interval, true);
      this.repeat = repeat;
      this.handle = handle;
   }

   protected abstract void fire();

   @Override
   protected final void onTimerFired() {
      if (this.handle.isDisposed()) {
         return;
      }

      this.fire();
      if (this.repeat) {
         this.schedule();
      }
   }
}
