package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work of the Log window that a {@link TaskRunner} runs off the UI thread.
 */
public abstract class LogTask {
   private final String name;

   protected LogTask(@NotNull String name) {
      this.name = name;
   }

   @NotNull
   public final String getName() {
      return this.name;
   }

   protected abstract void execute(@NotNull ProgressSink progress, @NotNull CancelCheck monitor) throws StreamException;

   @Override
   public String toString() {
      return this.name;
   }
}
