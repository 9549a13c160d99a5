package norterex;

/**
 * Timer to detect when the global idle state has changed.
 */
class IdleTimer extends PeriodicTask {
    IdleTimer(BackgroundTaskManager manager, boolean inEdt) {
        super(inEdt);
        this.manager = manager;
    }

    @Override
    protected void onTimerFired() {
        // processTasks is unsynchronized, so the timer callback takes the manager lock first.
        synchronized (this.manager) {
            this.manager.processTasks();
        }
    }

    final BackgroundTaskManager manager;
}
