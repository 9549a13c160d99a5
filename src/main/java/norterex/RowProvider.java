package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the rows of the log: it gets the data shown, and gives a row's state text (e.g. that
 * the commit is not pushed yet).
 */
public interface RowProvider {
   void setData(@NotNull LogData data);

   @Nullable
   String getState(@NotNull CommitNode row);
}
