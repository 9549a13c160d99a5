package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens repositories in main windows, reusing or creating them; on the UI thread.
 */
public interface RepositoryOpener {
	/**
	 * Opens the windows the program shows when it starts without a repository: a new main window
	 * (of the given kind, or the start-up default) with the repositories that reopen at start-up,
	 * or the repository chooser.
	 */
	static void openAtStartup(@NotNull RepositoryOpener opener, @Nullable FrameTab tab) {
		opener.findOrCreateFrame(tab, null, true);
	}

	/**
	 * Opens the repository at the directory, unless a local window already shows it.
	 *
	 * @param tab       the kind of window, null for any
	 * @param openInTab whether the repository is opened only for the file
	 */
	void openFile(@NotNull File file, @Nullable FrameTab tab, boolean openInTab);

	/**
	 * Creates a main window.
	 *
	 * @param isLocal whether it is for local repositories; null for the kind of the last one
	 * @param focus   whether it shows the repositories that reopen at start-up or the chooser
	 */
	@NotNull
	MainFrame findOrCreateFrame(@Nullable FrameTab tab, @Nullable Boolean isLocal, boolean focus);

	/**
	 * Shows the repositories in windows: those shown already are raised, the others go to the
	 * source window or to other windows.
	 */
	void openRepositories(@NotNull Set<RepositoryEntry> repositories, @Nullable MainFrame sourceMainFrame, @Nullable FrameTab tab,
						  boolean reuseSourceWindow, boolean appendToCurrentWindow);

	/**
	 * Shows the repository in a window and returns that window.
	 */
	@NotNull
	MainFrame openRepository(@NotNull RepositoryEntry repo, @Nullable MainFrame toReuse, boolean allowMainFrame, boolean allowNonEmptyEditors);
}
