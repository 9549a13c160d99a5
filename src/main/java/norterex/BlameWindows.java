package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.GlobalSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens blame windows for Git files; the blame comes from the configured git executable.
 */
public final class BlameWindows {
	private BlameWindows() {
	}

	/**
	 * Runs the blame here and opens the window on the UI thread; from any thread.
	 *
	 * @param rev the revision to blame, null for the working tree's file
	 * @throws ProcessException if git is not configured or fails
	 */
	@Nullable
	public static BlameWindow open(@NotNull RepoPaths path, @Nullable Revision rev, @NotNull GitContext git, @NotNull GlobalSettings settings,
								   @NotNull BackStack backStack, @NotNull OpenMode mode, @NotNull DialogHost owner) throws ProcessException {
		final List<String> lines = blame(path, rev, settings, git.getExecutor());
		return UiThread.syncCall(() -> {
			final BlameWindow window = new BlameWindow(git.getManager(), path, lines);
			backStack.push(window);
			return window;
		}, null);
	}

	/**
	 * The file's lines, each with the (short) commit that last changed it.
	 */
	@NotNull
	static List<String> blame(@NotNull RepoPaths path, @Nullable Revision rev, @NotNull GlobalSettings settings, @NotNull BackgroundExecutor executor)
			throws ProcessException {
		final String gitExecutable = settings.getGitExecutable().get();
		if (gitExecutable == null) {
			throw new ProcessException("No Git executable is configured.", -1, null);
		}
		final List<String> command = new ArrayList<>(List.of(gitExecutable, "-C", path.getRepository().getRoot().getPath(), "blame", "-s"));
		if (rev != null) {
			command.add(rev.getSpec());
		}
		command.addAll(List.of("--", path.getRelativePath().getRelativePath()));
		return FileWindow.toLines(ProcessHelper.runCommand(command, executor));
	}
}
