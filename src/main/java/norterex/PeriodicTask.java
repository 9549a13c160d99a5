package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * A task that runs {@link #onTimerFired} once a period has passed after {@link #schedule}; calls in
 * between are merged into that one run. It runs on a background thread or in the UI thread.
 */
abstract class PeriodicTask {
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor (runnable -> {
        Thread thread = new Thread (runnable, "PeriodicTask");
        thread.setDaemon (true);
        return thread;
    });

    private long msPeriod;
    private final @Nullable Display display;
    private boolean scheduled;
    private @Nullable ScheduledFuture<?> pending;

    /**
     * @param msPeriod delay in milliseconds from the first {@link #schedule} to the run
     * @param inEdt run in the UI thread; then the task must be created in that thread
     */
    protected PeriodicTask (long msPeriod, boolean inEdt) {
        this.msPeriod = msPeriod;
        if (inEdt) {
            display = Display.getCurrent();
            if (display == null) {
                throw new IllegalStateException ("A task for the UI thread must be created in the UI thread.");
            }
        }
        else {
            display = null;
        }
    }

    /**
     * A task whose delay is set with {@link #setDelay} before it is started.
     */
    protected PeriodicTask (boolean inEdt) {
        this (0, inEdt);
    }

    protected abstract void onTimerFired();

    /**
     * Sets the delay of the next {@link #start} (and {@link #schedule}) in milliseconds.
     */
    public final synchronized void setDelay (long msDelay) {
        msPeriod = msDelay;
    }

    /**
     * Makes the task run once the delay is over, instead of a run still pending.
     */
    public final synchronized void start() {
        stop();
        scheduled = true;
        pending = executor.schedule (this::fire, msPeriod, TimeUnit.MILLISECONDS);
    }

    /**
     * Drops the pending run, if any.
     */
    public final synchronized void stop() {
        if (pending != null) {
            pending.cancel (false);
            pending = null;
        }
        scheduled = false;
    }

    /**
     * Makes the task run when the period is over, unless a run is already pending.
     */
    public final synchronized void schedule() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        pending = executor.schedule (this::fire, msPeriod, TimeUnit.MILLISECONDS);
    }

    private void fire() {
        // A schedule call during the run starts a new period.
        synchronized (this) {
            scheduled = false;
        }
        if (display == null) {
            runTask();
        }
        else if (!display.isDisposed()) {
            try {
                display.asyncExec (this::runTask);
            } catch (SWTException e) {
                // the display was disposed meanwhile
            }
        }
    }

    private void runTask() {
        try {
            onTimerFired();
        } catch (RuntimeException e) {
            LoggerFactory.getLogger ("PeriodicTask").errorWithCause (e.getMessage(), e);
        }
    }
}
