package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a {@link LogTableView} asks its panel: what rows activated do, and a row's state text.
 */
public interface ViewCallback {
   void rowsActivated(@NotNull List rows);

   @Nullable
   String getState(@NotNull CommitNode row);
}
