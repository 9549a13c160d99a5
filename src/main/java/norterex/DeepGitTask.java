/*
 * Locates the file in run and returns an outcome that shows the result later: an info message when
 * the file is outside a Git repository, otherwise a Deep Git window at the line, or an error
 * message when that window cannot be opened. A StreamException while locating becomes an error
 * report.
 */
package norterex;

import java.io.File;

import com.miratra.norterex.MainContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens Deep Git on a file of a Git repository, at a line.
 */
public final class DeepGitTask implements Dialog.Job {
	private final File file;
	@Nullable
	private final Integer line;
	@Nullable
	private final Revision headRevision;
	private final MainContext context;
	private final WindowTarget target;

	public DeepGitTask(@NotNull File file, @Nullable Integer line, @Nullable Revision headRevision, @NotNull MainContext context, @NotNull WindowTarget target) {
		this.file = file;
		this.line = line;
		this.headRevision = headRevision;
		this.context = context;
		this.target = target;
	}

	@Nullable
	@Override
	public Dialog.Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog) {
		// Every message goes to the target's owner, not to the host the outcome receives.
		final DialogHost owner = target.getOwner();
		try {
			final LocatedFile located = FileOpenTask.locate(file, false, null, context, owner, LocateMode.DEFAULT);
			if (located == null || located.getVcs() != VcsKind.GIT) {
				return host -> MessageDialogs.showInfo("sgDeepGitNotInRepository", "Deep Git", file + " is not located in a Git repository.", null, false, owner);
			}
			final RepoPaths path = RepoPaths.create(located.getRoot(), located.getRelativePath());
			return host -> {
				// open returns null when the blame failed, after logging why.
				if (DeepGitWindows.open(path, line, headRevision, context.getGitContext()) == null) {
					MessageDialogs.showError("sgDeepGitFailed", "Deep Git", file + " could not be read.", null, false, owner);
				}
			};
		} catch (StreamException e) {
			return host -> ErrorReporter.showError(e, false, owner);
		}
	}
}
