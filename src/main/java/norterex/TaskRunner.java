package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a view's background tasks one after the other on the application's background threads. A
 * task submitted with replace drops a queued task of the same name, so repeated refresh requests
 * run once.
 */
public final class TaskRunner {
   private static final Logger LOG = LoggerFactory.getLogger("norterex.log.tasks");
   private final BackgroundExecutor config;
   private final String name;
   private final Deque<TaskFuture> queue = new ArrayDeque<>();
   @Nullable
   private TaskFuture running;

   public TaskRunner(@NotNull BackgroundExecutor config, @NotNull LoaderOptions options) {
      this.config = config;
      this.name = options.name;
   }

   public TaskRunner(@NotNull BackgroundExecutor config) {
      this(config, new LoaderOptions("tasks"));
   }

   public void run(@NotNull LogTask task) {
      this.submit(task, false, ProgressSink.NONE, CancelCheck.NONE);
   }

   @NotNull
   public synchronized TaskFuture submit(@NotNull LogTask task, boolean replace, @NotNull ProgressSink progress, @NotNull CancelCheck monitor) {
      if (replace) {
         this.queue.removeIf(queued -> queued.task.getName().equals(task.getName()));
      }

      final TaskFuture future = new TaskFuture(task, progress, monitor);
      this.queue.add(future);
      if (this.running == null) {
         this.startNext();
      }

      return future;
   }

   /**
    * Drops the queued tasks and tells the running one to stop.
    */
   public synchronized void cancelAll() {
      this.queue.clear();
      if (this.running != null) {
         this.running.cancelled = true;
      }
   }

   private void startNext() {
      final TaskFuture next = this.queue.poll();
      this.running = next;
      if (next == null) {
         return;
      }

      this.config.execute(() -> {
         try {
            if (!next.isCancelled()) {
               next.task.execute(next.progress, next::isCancelled);
            }
         } catch (StreamException | RuntimeException e) {
            if (!next.isCancelled()) {
               LOG.error(this.name + ": " + next.task + " failed: " + e.getMessage(), e);
            }
         } finally {
            synchronized (this) {
               this.startNext();
            }
         }
      });
   }
}
