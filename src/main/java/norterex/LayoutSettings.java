package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings a Log layout was made with.
 */
public final class LayoutSettings {
	private static final LayoutSettings DEFAULTS = new LayoutSettings();

	private LayoutSettings() {
	}

	@NotNull
	public static LayoutSettings defaults() {
		return DEFAULTS;
	}
}
