package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.blame.BlameResult;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens Deep Git windows: JGit's blame of a file through its history, following renames.
 */
public final class DeepGitWindows {
	private DeepGitWindows() {
	}

	/**
	 * On the UI thread.
	 *
	 * @param line    the zero-based line to go to, null for none
	 * @param headRev the revision to start at, null for HEAD
	 * @return the opened window, null if the file could not be read (logged)
	 */
	@Nullable
	public static DeepGitWindow open(@NotNull RepoPaths path, @Nullable Integer line, @Nullable Revision headRev, @NotNull GitContext git) {
		final List<String> lines;
		try {
			lines = blame(path, headRev);
		} catch (Exception e) {
			MainFrameController.log.warn("Deep Git on " + path + " failed: " + e.getMessage(), e);
			return null;
		}
		final DeepGitWindow window = new DeepGitWindow(git.getManager(), path, lines);
		FileOpenTask.showAt(window, line);
		return window;
	}

	@NotNull
	static List<String> blame(@NotNull RepoPaths path, @Nullable Revision headRev) throws Exception {
		final File root = path.getRepository().getRoot();
		try (Git git = Git.open(root)) {
			final ObjectId start = git.getRepository().resolve(headRev != null ? headRev.getSpec() : "HEAD");
			final BlameResult result = git.blame().setFilePath(path.getRelativePath().getRelativePath()).setFollowFileRenames(true).setStartCommit(start).call();
			final List<String> lines = new ArrayList<>();
			if (result == null) {
				return lines;
			}
			for (int i = 0; i < result.getResultContents().size(); i++) {
				final RevCommit commit = result.getSourceCommit(i);
				final String source = commit != null ? commit.abbreviate(7).name() + " " + result.getSourcePath(i) : "(not committed)";
				lines.add(source + " | " + result.getResultContents().getString(i));
			}
			return lines;
		} catch (GitAPIException e) {
			throw new StreamException(e);
		}
	}
}
