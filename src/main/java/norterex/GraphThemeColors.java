/*
 * Connector colours are looked up in the theme by key on each call and are not kept here; the
 * light foreground is blended once in the constructor, so it keeps the list colours of that
 * moment.
 */
package norterex;

import com.miratra.app.gui.theme.ThemeColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The graph's connector colours from the theme, and a light foreground for rows off the
 * highlighted lines (made here, freed by {@link #dispose}).
 */
public class GraphThemeColors {
	@NotNull
	protected final Display display;
	@NotNull
	private final Color lightForeground;

	public GraphThemeColors(@NotNull Display display) {
		this.display = display;
		final RGB fg = display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_FOREGROUND).getRGB();
		final RGB bg = display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_BACKGROUND).getRGB();
		// Weights the background seven to one per channel: black text on white gives (0 + 7*255)/8
		// = 223, a pale grey.
		this.lightForeground = new Color(display, (fg.red + 7 * bg.red) / 8, (fg.green + 7 * bg.green) / 8, (fg.blue + 7 * bg.blue) / 8);
	}

	public Color getConnectorAvailableColor() {
		return ThemeColors.getColor("graph.connector.available", display);
	}

	public Color getConnectorUnavailableColor() {
		return ThemeColors.getColor("graph.connector.unavailable", display);
	}

	public Color getLightForegroundColor() {
		return lightForeground;
	}

	/**
	 * Accepts null and frees only the blended colour, never the theme's.
	 */
	public static void dispose(@Nullable GraphThemeColors colors) {
		if (colors != null) {
			colors.lightForeground.dispose();
		}
	}
}
