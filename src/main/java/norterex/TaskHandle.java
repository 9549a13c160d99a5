/*
 * Progress handle for one pending TaskInfo. Progress goes straight to the wrapped sink, text also
 * becomes the task's title label, and close removes the task from the graph's pending list.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TaskHandle implements TaskProgress {
   final TaskInfo task;
   final ProgressSink progress;
   final AbstractLogGraph owner;

   TaskHandle(AbstractLogGraph owner, TaskInfo task, ProgressSink progress) {
      this.owner = owner;
      this.task = task;
      this.progress = progress;
   }

   @Override
   public void close() {
      this.owner.removeTask(this.task);
   }

   @Override
   public void setProgress(long done, long total) {
      this.progress.setProgress(done, total);
   }

   @Override
   public void setText(@Nullable String s) {
      this.progress.setText(s);
      // Uses the same lock bindProgress takes when it reads the label. The title update is
      // scheduled afterwards so it sees the new text.
      synchronized (this.task) {
         this.task.label = s;
      }

      this.owner.scheduleTitleUpdate();
   }
}
