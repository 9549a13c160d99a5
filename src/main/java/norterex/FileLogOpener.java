package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a file's log window; on the UI thread.
 */
public interface FileLogOpener {
	void openFileLog(@NotNull RepoPaths path, @NotNull FileLogBase baseVersion, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink);
}
