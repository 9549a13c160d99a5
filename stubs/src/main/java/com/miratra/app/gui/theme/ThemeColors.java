// Stand-in for the vendor's GUI theme colours (com.miratra.app.gui.theme), written for NorteRex.
package com.miratra.app.gui.theme;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colours of the light theme by key, made once per display and freed with it; an unknown key
 * gives the list foreground.
 */
public final class ThemeColors {
	private static final Map<String, int[]> RGBS = new HashMap<>();
	private static final Map<Display, Map<String, Color>> COLORS = new HashMap<>();

	private ThemeColors() {
	}

	@NotNull
	public static synchronized Color getColor(@NotNull String key, @NotNull Display display) {
		final int[] rgb = RGBS.get(key);
		if (rgb == null) {
			return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
		Map<String, Color> colors = COLORS.get(display);
		if (colors == null) {
			final Map<String, Color> made = new HashMap<>();
			COLORS.put(display, made);
			display.disposeExec(() -> {
				synchronized (ThemeColors.class) {
					COLORS.remove(display);
				}
				made.values().forEach(Color::dispose);
			});
			colors = made;
		}
		return colors.computeIfAbsent(key, k -> new Color(display, rgb[0], rgb[1], rgb[2]));
	}

	private static void put(String key, int r, int g, int b) {
		RGBS.put(key, new int[] {r, g, b});
	}

	static {
		put("graph.connector.available", 0x1f, 0x6f, 0xd0);
		put("graph.connector.unavailable", 0x80, 0x8a, 0x96);
		put("graph.connector.common", 0x80, 0x8a, 0x96);
		put("graph.connector.ahead", 0x2e, 0x9e, 0x4f);
		put("graph.connector.behind", 0xd0, 0x7a, 0x1f);
		put("graph.connector.auxiliary", 0xb0, 0xb6, 0xbe);
		put("graph.dot.anchor", 0xd0, 0x30, 0x30);
		put("graph.dot.pushable", 0x2e, 0x9e, 0x4f);
		put("graph.dot.incoming", 0xd0, 0x7a, 0x1f);
		put("graph.dot.bisectGood", 0x2e, 0x9e, 0x4f);
		put("graph.dot.bisectBad", 0xd0, 0x30, 0x30);
		put("graph.dot.wtIndexModified", 0xd0, 0x7a, 0x1f);
		put("graph.dot.wtIndexUnmodified", 0x80, 0x8a, 0x96);
		put("graph.dot.wtIndexNotYetEvaluated", 0xb0, 0xb6, 0xbe);
	}
}
