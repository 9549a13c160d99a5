package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the blame window of a file, or raises the open one; on the UI thread.
 */
public interface FileWindowOpener {
	void openDetails(@NotNull RepoPaths path, @Nullable Revision rev, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink);
}
