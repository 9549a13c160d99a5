package norterex;

import com.miratra.norterex.GlobalSettings;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * What the windows for Git repositories are made with: the program's window manager, its
 * settings, its settings directory, its external tools and where its notices are published.
 */
public final class GitContext {
	private final FrameManager manager;
	private final GlobalSettings settings;
	private final BackgroundExecutor executor;
	private final File settingsDir;
	private final ToolRegistry tools;
	private final NotificationListener notifications;

	public GitContext(@NotNull FrameManager manager, @NotNull GlobalSettings settings, @NotNull BackgroundExecutor executor, @NotNull File settingsDir, @NotNull ToolRegistry tools, @NotNull NotificationListener notifications) {
		this.manager = manager;
		this.settings = settings;
		this.executor = executor;
		this.settingsDir = settingsDir;
		this.tools = tools;
		this.notifications = notifications;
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
	public BackgroundExecutor getExecutor() {
		return executor;
	}

	@NotNull
	public File getSettingsDir() {
		return settingsDir;
	}

	@NotNull
	public ToolRegistry getToolRegistry() {
		return tools;
	}

	@NotNull
	public NotificationListener getNotifications() {
		return notifications;
	}
}
