package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the history of a path in a Git repository from a start revision, in a log window.
 */
public final class HistoryTask implements Dialog.Job {
	private final RepoPaths path;
	private final HistoryStart start;
	private final GitContext git;
	private final WindowTarget target;

	public HistoryTask(@NotNull RepoPaths path, @NotNull HistoryStart start, @NotNull GitContext git, @NotNull WindowTarget target) {
		this.path = path;
		this.start = start;
		this.git = git;
		this.target = target;
	}

	@Nullable
	@Override
	public Dialog.Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog) {
		try {
			final List<String> commits = FileLogTask.gitLog(path, start);
			return host -> new FileLogWindow(git.getManager(), path, commits).show();
		} catch (StreamException e) {
			return host -> ErrorReporter.showError(e, false, target.getOwner());
		}
	}

	/**
	 * Raises the open window or opens another, as the setting says; asks the user over the owner
	 * for {@link ReuseWindowSetting#ASK}.
	 */
	public static void reuseOrOpen(@NotNull ReuseWindowSetting setting, @NotNull Runnable reuse, @NotNull Runnable open, @NotNull DialogHost owner) {
		switch (setting) {
			case REUSE:
				reuse.run();
				break;
			case NEW_WINDOW:
				open.run();
				break;
			default:
				new ConfirmDialog(DialogKind.INFORMATION, "sgHistoryReuseWindow", "Log", "The log of this file is open already.", null, "Show It",
								  "Open Another", true, owner).show(new OptionHandler() {
					@Override
					protected void onOk() {
						reuse.run();
					}

					@Override
					protected void onCancel() {
						open.run();
					}
				});
		}
	}

	/**
	 * Reads the history here and opens its window on the UI thread, then hands the window and its
	 * dialog host to opened; off the UI thread.
	 *
	 * @return whether the window opened; if not, the owner was told why
	 */
	public static boolean openDirectly(@NotNull GitContext git, @NotNull RepoPaths path, @NotNull HistoryStart start, @NotNull DialogHost owner,
									   @NotNull Consumer<Pair<AppWindow, DialogHost>> opened) {
		final List<String> commits;
		try {
			commits = FileLogTask.gitLog(path, start);
		} catch (StreamException e) {
			MainFrameController.log.warn(e.getMessage(), e);
			ErrorReporter.showError(e, true, owner);
			return false;
		}
		final FileLogWindow window = UiThread.syncCall(() -> {
			final FileLogWindow logWindow = new FileLogWindow(git.getManager(), path, commits);
			logWindow.show();
			return logWindow;
		}, null);
		if (window == null) {
			return false;
		}
		opened.accept(new Pair<>(window, window.getOwnerWindow()));
		return true;
	}
}
