package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.MainContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a file as of a revision: its blame there, which shows the file's lines then.
 */
public final class FileOpenTask implements Dialog.Job {
	private final File path;
	private final boolean allowDirectory;
	@Nullable
	private final String revisionSpec;
	@Nullable
	private final Integer line;
	private final MainContext context;
	private final WindowTarget target;

	/**
	 * @param revisionSpec the revision, null for the current one
	 * @param line         the zero-based line to go to, null for none
	 */
	public FileOpenTask(@NotNull File path, boolean allowDirectory, @Nullable String revisionSpec, @Nullable Integer line, @NotNull MainContext context,
						@NotNull WindowTarget target) {
		this.path = path;
		this.allowDirectory = allowDirectory;
		this.revisionSpec = revisionSpec;
		this.line = line;
		this.context = context;
		this.target = target;
	}

	/**
	 * Finds the repository the file lies in; the repository becomes known as one opened only for
	 * the file.
	 *
	 * @param allowDirectory whether the path may be a directory
	 * @param root           the repository to look in, null for the innermost one containing it
	 * @param owner          the window the search is for
	 * @return null if the file lies in no repository
	 * @throws StreamException if the path is a directory although none is allowed
	 */
	@Nullable
	public static LocatedFile locate(@NotNull File file, boolean allowDirectory, @Nullable File root, @NotNull MainContext context, @NotNull DialogHost owner,
									 @NotNull LocateMode mode) throws StreamException {
		final File absolute = file.getAbsoluteFile().toPath().normalize().toFile();
		if (!allowDirectory && absolute.isDirectory()) {
			throw new StreamException(absolute + " is a directory.");
		}
		File found = root;
		for (File dir = absolute; found == null && dir != null; dir = dir.getParentFile()) {
			if (RepositoryContext.findGitDir(dir) != null || new File(dir, ".hg").isDirectory()) {
				found = dir;
			}
		}
		if (found == null || !absolute.toPath().startsWith(found.toPath())) {
			return null;
		}
		context.getServices().getRepositories().getOrCreate(found, true, null);
		final Path relative = found.toPath().relativize(absolute.toPath());
		final RepoPath path = relative.toString().isEmpty() ? RepoPath.ROOT : RepoPath.fromRelative(relative.toString().replace(File.separatorChar, '/'));
		return new LocatedFile(new File(found, ".hg").isDirectory() ? VcsKind.HG : VcsKind.GIT, found, path);
	}

	@Nullable
	@Override
	public Dialog.Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog) {
		final DialogHost owner = target.getOwner();
		try {
			final LocatedFile located = locate(path, allowDirectory, null, context, owner, LocateMode.DEFAULT);
			if (located == null) {
				return host -> MessageDialogs.showInfo("sgFileOpenNotInRepository", "Open", path + " is not located in a repository.", null, false, owner);
			}
			final RepoPaths repoPath = RepoPaths.create(located.getRoot(), located.getRelativePath());
			final Revision revision = revisionSpec != null ? Revisions.parse(revisionSpec) : null;
			if (located.getVcs() == VcsKind.HG) {
				// hg has no HEAD: its working directory's parent, which annotate takes without a revision, is what git calls HEAD
				final List<String> lines = HgBlameWindows.annotate(repoPath, "HEAD".equals(revisionSpec) ? null : revision, context.getHgContext(), context.getServices().getToolSettings().getBlameOptions());
				return host -> showAt(new HgBlameWindow(context.getHgContext().getManager(), repoPath, lines), line);
			}
			final List<String> lines = BlameWindows.blame(repoPath, revision, context.getGitContext().getSettings(), context.getGitContext().getExecutor());
			return host -> showAt(new BlameWindow(context.getGitContext().getManager(), repoPath, lines), line);
		} catch (StreamException | ProcessException | IllegalStateException e) {
			return host -> ErrorReporter.showError(e, false, owner);
		}
	}

	/**
	 * Opens the window and goes to the line, if any.
	 */
	static void showAt(@NotNull FileWindow window, @Nullable Integer line) {
		window.show();
		if (line != null) {
			window.goToLine(line);
		}
	}
}
