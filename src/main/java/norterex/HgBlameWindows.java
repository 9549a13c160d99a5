package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens blame windows for Mercurial files: hg annotate through the configured hg executable.
 */
public final class HgBlameWindows {
	private HgBlameWindows() {
	}

	/**
	 * Runs hg annotate here and opens the window on the UI thread; off the UI thread.
	 *
	 * @param rev the revision to annotate, null for the working directory's parent
	 * @return null if hg failed, which the owner was told
	 */
	@Nullable
	public static HgBlameWindow open(@NotNull RepoPaths path, @Nullable Revision rev, @NotNull HgContext hg, @NotNull BlameOptions options,
									 @NotNull BackStack backStack, @NotNull OpenMode mode, @NotNull DialogHost owner, @NotNull HgContext windowContext) {
		final List<String> lines;
		try {
			lines = annotate(path, rev, hg, options);
		} catch (ProcessException e) {
			MainFrameController.log.warn(e.getMessage(), e);
			ErrorReporter.showError(e, true, owner);
			return null;
		}
		return UiThread.syncCall(() -> {
			final HgBlameWindow window = new HgBlameWindow(windowContext.getManager(), path, lines);
			backStack.push(window);
			return window;
		}, null);
	}

	/**
	 * The file's lines, each with the user and changeset that last changed it.
	 */
	@NotNull
	static List<String> annotate(@NotNull RepoPaths path, @Nullable Revision rev, @NotNull HgContext hg, @NotNull BlameOptions options) throws ProcessException {
		final List<String> arguments = new ArrayList<>(List.of("annotate", "--user", "--changeset"));
		if (options.isIgnoreWhitespace()) {
			arguments.add("--ignore-all-space");
		}
		if (rev != null) {
			arguments.addAll(List.of("--rev", rev.getSpec()));
		}
		arguments.addAll(List.of("--", path.getRelativePath().getRelativePath()));
		return FileWindow.toLines(hg.run(path.getRepository().getRoot(), arguments));
	}
}
