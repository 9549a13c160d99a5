/*
 * Theme contract that supplies the interface colors: foreground, background, selection and
 * highlight colors, a color per control, and link, error, warning, added, removed and separator
 * colors. It also reports whether the theme is dark and offers applyTheme.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface ColorTheme extends ThemeElement {
    @NotNull
    Color getControlColor(@NotNull Control control);

    @NotNull
    Color getForegroundColor();

    @NotNull
    Color getBackgroundColor();

    @NotNull
    Color getSelectionColor();

    @NotNull
    Color getSelectionForegroundColor();

    @NotNull
    Color getHighlightColor();

    boolean isDark();

    @NotNull
    Color getSeparatorColor();

    @NotNull
    Color getLinkColor();

    @NotNull
    Color getErrorColor();

    @NotNull
    Color getWarningColor();

    @NotNull
    Color getAddedColor();

    @NotNull
    Color getRemovedColor();

    void applyTheme();
}
