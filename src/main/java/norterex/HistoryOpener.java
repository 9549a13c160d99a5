package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the history of a path in a Git repository; on the UI thread.
 */
public interface HistoryOpener {
	void openHistory(@NotNull RepoPaths path, @NotNull HistoryStart first, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink);
}
