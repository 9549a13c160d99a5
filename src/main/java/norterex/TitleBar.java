package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title of a panel of the Log window, e.g. its tab; a {@link TitleBarFactory} makes it.
 */
public interface TitleBar {
   void setTitle(@NotNull String title);
}
