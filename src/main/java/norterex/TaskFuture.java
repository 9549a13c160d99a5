package norterex;

/**
 * A task submitted to a {@link TaskRunner}, until it has run; cancelling it makes its cancel check
 * answer true.
 */
public final class TaskFuture {
   final LogTask task;
   final ProgressSink progress;
   final CancelCheck monitor;
   volatile boolean cancelled;

   TaskFuture(LogTask task, ProgressSink progress, CancelCheck monitor) {
      this.task = task;
      this.progress = progress;
      this.monitor = monitor;
   }

   boolean isCancelled() {
      return this.cancelled || this.monitor.isCancelled();
   }
}
