package norterex;

import java.io.File;
import java.util.List;

import com.miratra.norterex.MainContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the blame window of a file, of a Git or a Mercurial repository, at a line.
 */
public final class BlameTask implements Dialog.Job {
	private final File file;
	@Nullable
	private final Integer line;
	@Nullable
	private final Revision revision;
	private final MainContext context;
	private final WindowTarget target;

	/**
	 * @param line     the zero-based line to go to, null for none
	 * @param revision the revision to blame, null for the working tree's file
	 */
	public BlameTask(@NotNull File file, @Nullable Integer line, @Nullable Revision revision, @NotNull MainContext context, @NotNull WindowTarget target) {
		this.file = file;
		this.line = line;
		this.revision = revision;
		this.context = context;
		this.target = target;
	}

	@Nullable
	@Override
	public Dialog.Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog) {
		final DialogHost owner = target.getOwner();
		try {
			final LocatedFile located = FileOpenTask.locate(file, false, null, context, owner, LocateMode.DEFAULT);
			if (located == null) {
				return host -> MessageDialogs.showInfo("sgBlameNotInRepository", "Blame", file + " is not located in a repository.", null, false, owner);
			}
			final RepoPaths path = RepoPaths.create(located.getRoot(), located.getRelativePath());
			if (located.getVcs() == VcsKind.HG) {
				final List<String> lines = HgBlameWindows.annotate(path, revision, context.getHgContext(), context.getServices().getToolSettings().getBlameOptions());
				return host -> FileOpenTask.showAt(new HgBlameWindow(context.getHgContext().getManager(), path, lines), line);
			}
			final List<String> lines = BlameWindows.blame(path, revision, context.getGitContext().getSettings(), context.getGitContext().getExecutor());
			return host -> FileOpenTask.showAt(new BlameWindow(context.getGitContext().getManager(), path, lines), line);
		} catch (StreamException | ProcessException e) {
			return host -> ErrorReporter.showError(e, false, owner);
		}
	}
}
