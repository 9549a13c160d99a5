/*
 * Runs another task inside a registered TaskInfo, so it counts as pending and shows in the title
 * for as long as it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WrappedTask extends LogTask {
   final LogTask inner;
   final AbstractLogGraph owner;

   WrappedTask(AbstractLogGraph owner, String name, LogTask inner) {
      super(name);
      this.owner = owner;
      this.inner = inner;
   }

   @Override
   protected void execute(@NotNull ProgressSink progress, @NotNull CancelCheck monitor) throws StreamException {
      // Priority 0 and no label, so the title shows the "Loading" fallback until the inner task
      // calls setText. The TaskInfo is removed even when the task throws.
      try (TaskProgress progressTask = this.owner.startTask(0, null, progress)) {
         this.inner.execute(progressTask, monitor);
      }
   }
}
