package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The application's runner for work off the UI thread: idle tasks and the pumping of a started
 * process's output run on its daemon threads.
 */
public final class BackgroundExecutor {
    private static final Logger log = LoggerFactory.getLogger("norterex.background");

    private final AtomicInteger threadCount = new AtomicInteger();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        final Thread thread = new Thread(runnable, "NorteRex background " + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the work on a background thread; what it throws is logged.
     */
    public void execute(@NotNull Runnable work) {
        executor.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException | Error e) {
                log.error(e.getMessage(), e);
            }
        });
    }
}
