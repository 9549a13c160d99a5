package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the titles of a window's panels: a title with an optional icon and an optional action run
 * when it is clicked.
 */
public interface TitleBarFactory {
   @NotNull
   TitleBar create(@NotNull String title, @Nullable String icon, @Nullable Runnable action);
}
