package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs jobs one after the other on its own background thread, in the order they were enqueued;
 * a failing job is logged and the next one runs.
 */
public final class TaskQueue {
    private static final Logger log = JobLogging.log;

    /**
     * Work that may ask the user: it gets the dialog host of the window that was active when it
     * was queued.
     */
    @FunctionalInterface
    public interface InteractiveJob {
        @Nullable
        Object run(@NotNull Object arg, @NotNull ExecutionData data, @NotNull ProgressMonitor monitor, @NotNull DialogHost dialogHost);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "TaskQueue");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Queues the job; it runs after those queued before it.
     */
    public void enqueue(@NotNull IJob job, @NotNull JobDescriptor descriptor) {
        log.debug("Queueing " + descriptor + " for " + job.getRoots());
        executor.execute(() -> {
            try {
                job.performTask(this, new ExecutionData(), new ExecutionAssertion(), new ExecutionLogger(), ProgressMonitor.NONE);
                log.debug("Done " + descriptor);
            } catch (StreamException | RuntimeException e) {
                log.error("Job " + descriptor + " failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Queues the work with the dialog host of the currently active window; call it on the UI
     * thread, or it takes the host from there.
     */
    public void runInteractive(@NotNull InteractiveJob job) {
        final DialogHost dialogHost = UiThread.isUiThread()
                ? UiThread.getInstance().getDialogHost()
                : UiThread.syncCall(() -> UiThread.getInstance().getDialogHost(), null);
        executor.execute(() -> {
            try {
                job.run(this, new ExecutionData(), ProgressMonitor.NONE, dialogHost != null ? dialogHost : new DialogHost(null));
            } catch (RuntimeException e) {
                log.error(e.getMessage(), e);
            }
        });
    }
}
