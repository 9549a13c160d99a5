package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the file tools (blame), from the preferences.
 */
public final class ToolSettings {
	private final Preferences preferences;

	public ToolSettings(@NotNull ConfigSection configuration) {
		this.preferences = new Preferences(configuration);
	}

	@NotNull
	public BlameOptions getBlameOptions() {
		return new BlameOptions(Boolean.parseBoolean(preferences.get(BlameOptions.IGNORE_WHITESPACE)));
	}
}
