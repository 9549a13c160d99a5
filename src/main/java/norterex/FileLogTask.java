package norterex;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the log of a file: {@link LogRunner}'s history walk for a Git repository, hg log's for a Mercurial one.
 */
public final class FileLogTask implements Dialog.Job {
	private final RepoPaths path;
	private final FileLogBase base;
	private final HgContext hg;
	private final HgContext windowContext;
	private final WindowTarget target;

	/**
	 * @param hg            runs hg for a Mercurial repository
	 * @param windowContext where the window opens
	 */
	public FileLogTask(@NotNull RepoPaths path, @NotNull FileLogBase base, @NotNull HgContext hg, @NotNull HgContext windowContext, @NotNull WindowTarget target) {
		this.path = path;
		this.base = base;
		this.hg = hg;
		this.windowContext = windowContext;
		this.target = target;
	}

	@Nullable
	@Override
	public Dialog.Outcome run(@NotNull ProgressMonitor monitor, @NotNull DialogHost dialog) {
		try {
			final List<String> commits = log(path, base, hg);
			return host -> new FileLogWindow(windowContext.getManager(), path, commits).show();
		} catch (StreamException | ProcessException e) {
			return host -> ErrorReporter.showError(e, false, target.getOwner());
		}
	}

	/**
	 * Reads the log here and opens the window on the UI thread; off the UI thread.
	 *
	 * @return null if the log could not be read, which the owner was told
	 */
	@Nullable
	public static FileLogWindow openFileLog(@NotNull RepoPaths path, @NotNull FileLogBase base, @NotNull HgContext hg, @NotNull HgContext windowContext,
											@NotNull BackStack backStack, @NotNull OpenMode mode, @NotNull DialogHost owner) {
		final List<String> commits;
		try {
			commits = log(path, base, hg);
		} catch (StreamException | ProcessException e) {
			MainFrameController.log.warn(e.getMessage(), e);
			ErrorReporter.showError(e, true, owner);
			return null;
		}
		return UiThread.syncCall(() -> {
			final FileLogWindow window = new FileLogWindow(windowContext.getManager(), path, commits);
			backStack.push(window);
			return window;
		}, null);
	}

	@NotNull
	static List<String> log(@NotNull RepoPaths path, @NotNull FileLogBase base, @NotNull HgContext hg) throws StreamException, ProcessException {
		final File root = path.getRepository().getRoot();
		if (new File(root, ".hg").isDirectory()) {
			final List<String> arguments = new ArrayList<>(List.of("log", "--template", "{node|short}  {date|isodate}  {author|person}  {desc|firstline}\\n"));
			if (!path.getRelativePath().isRoot()) {
				arguments.addAll(List.of("--", path.getRelativePath().getRelativePath()));
			}
			return FileWindow.toLines(hg.run(root, arguments));
		}
		return gitLog(path, HistoryStart.DEFAULT);
	}

	/**
	 * One line per commit from the start that changed the path: id, date, author and subject.
	 */
	@NotNull
	static List<String> gitLog(@NotNull RepoPaths path, @NotNull HistoryStart start) throws StreamException {
		final List<String> lines = new ArrayList<>();
		try (Git git = Git.open(path.getRepository().getRoot())) {
			final ObjectId head = git.getRepository().resolve(start.getStartSpec());
			if (head == null) {
				return lines;
			}
			if (path.getRelativePath().isRoot()) {
				// The root is in every commit: its log is the whole history.
				final LogCommand log = git.log().add(head);
				if (start.getMaxCount() != null) {
					log.setMaxCount(start.getMaxCount());
				}
				for (RevCommit commit : log.call()) {
					lines.add(logLine(commit));
				}
				return lines;
			}
			// The path's own history, renames followed, merges as UNCHANGED_AND_PRIMARY_PARENT shows them.
			final Session session = new Session(new AppPaths(path.getRepository().getRoot()), git.getRepository());
			new LogRunner(QueryExecutor.COMMIT_TIME).runWalk(List.of(new ShaLocation(Ref.commit(head.name()), path.getRelativePath())), true, false, 0,
															 ParentMode.UNCHANGED_AND_PRIMARY_PARENT, session, entry -> {
						lines.add(logLine(entry.getCommit()));
						return start.getMaxCount() == null || lines.size() < start.getMaxCount();
					}, ProgressMonitor.NONE);
			return lines;
		} catch (IOException | GitAPIException | QueryIOException e) {
			throw new StreamException("The log of " + path + " could not be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The commit's abbreviated id, date, author and subject.
	 */
	@NotNull
	private static String logLine(@NotNull RevCommit commit) {
		return commit.abbreviate(7).name() + "  " + Instant.ofEpochSecond(commit.getCommitTime()).atZone(ZoneId.systemDefault()).toLocalDate()
			   + "  " + commit.getAuthorIdent().getName() + "  " + commit.getShortMessage();
	}
}
