package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log of a repository as last loaded, and a change of the repository not shown yet.
 */
public final class LogSnapshot {
   private final LogData data;
   @Nullable
   private final Object pendingChange;

   LogSnapshot(@NotNull LogData data, @Nullable Object pendingChange) {
      this.data = data;
      this.pendingChange = pendingChange;
   }

   @NotNull
   public LogData getData() {
      return this.data;
   }

   @Nullable
   public Object getPendingChange() {
      return this.pendingChange;
   }
}
