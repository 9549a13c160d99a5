package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Takes a repository path or clone URL handed to the running program from outside.
 */
public interface ExternalRequestHandler {
	/**
	 * Opens the repository or starts the clone; off the UI thread.
	 */
	void openExternalRequest(@Nullable String path);
}
