package norterex;

import com.miratra.norterex.GlobalSettings;

import org.jetbrains.annotations.NotNull;

/**
 * What the windows for Git repositories are made with: the program's window manager and its
 * settings.
 */
public final class GitContext {
	private final FrameManager manager;
	private final GlobalSettings settings;
	private final FilesConfig executor;

	public GitContext(@NotNull FrameManager manager, @NotNull GlobalSettings settings, @NotNull FilesConfig executor) {
		this.manager = manager;
		this.settings = settings;
		this.executor = executor;
	}

	@NotNull
	public FrameManager getManager() {
		return manager;
	}

	@NotNull
	public GlobalSettings getSettings() {
		return settings;
	}

	/**
	 * Runs the program's work off the UI thread.
	 */
	@NotNull
	public FilesConfig getExecutor() {
		return executor;
	}
}
