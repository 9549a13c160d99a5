package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the program shows when it starts, from the preferences: the kind of a new main window,
 * whether the repositories open at the last exit reopen, and whether the repository chooser
 * shows for an empty window.
 */
public final class StartupSettings {
	public static final String LOG_TAB_DEFAULT = "startup.logWindow";
	public static final String REOPEN_REPOSITORIES = "startup.reopenRepositories";
	public static final String SHOW_REPOSITORY_CHOOSER = "startup.showRepositoryChooser";

	private final Preferences preferences;

	public StartupSettings(@NotNull Preferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Whether a new window is a log window rather than a main window; off by default.
	 */
	public boolean isLogTabDefault() {
		return get(LOG_TAB_DEFAULT, false);
	}

	/**
	 * On by default.
	 */
	public boolean isReopenRepositories() {
		return get(REOPEN_REPOSITORIES, true);
	}

	/**
	 * On by default.
	 */
	public boolean isShowRepositoryChooser() {
		return get(SHOW_REPOSITORY_CHOOSER, true);
	}

	private boolean get(@NotNull String key, boolean def) {
		final String value = preferences.get(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}
}
