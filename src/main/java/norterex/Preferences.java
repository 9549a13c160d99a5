package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings the user makes in the Settings dialog, kept in the configuration's "preferences"
 * section.
 */
public final class Preferences {
	/**
	 * The git executable NorteRex runs where JGit lacks an operation.
	 */
	public static final String GIT_EXECUTABLE = "gitExecutable";
	/**
	 * The Mercurial executable.
	 */
	public static final String HG_EXECUTABLE = "hgExecutable";

	private final ConfigSection section;

	public Preferences(@NotNull ConfigSection config) {
		this.section = config.getOrCreateSection("preferences");
	}

	@Nullable
	public String get(@NotNull String key) {
		final Object value = section.getValue(key);
		return value != null ? String.valueOf(value) : null;
	}

	/**
	 * Stores the value; null or blank removes it.
	 */
	public void set(@NotNull String key, @Nullable String value) {
		section.setValue(key, value == null || value.trim().isEmpty() ? null : value.trim());
	}
}
