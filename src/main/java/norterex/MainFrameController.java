/*
 * Routes requests to open repositories, file logs, histories, blame and tree views, startup
 * arguments and external paths to application windows, and reuses a window that already shows the
 * same target where one exists. Repository requests go through assignRepositories: repositories
 * already shown only bring their frame forward, and the rest are split into local and remote sets
 * that go to the source frame, to an empty frame from obtainFrame, or to a frame made by
 * createFrame. External and startup paths arrive off the UI thread and parseOpenRequest turns them
 * into a repository or a clone URL; asyncExec then does the window work on the UI thread. The
 * noDvcsConfigured flag is shared state: it is set at construction and cleared by the first
 * checkDvcsConfigured call that warns. Most public methods first check that they run on the UI
 * thread, but openExternalRequest, openInitialArgument and openLocatedPath require a non-UI
 * thread.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainFrameController implements FileLogOpener, HistoryOpener, FileWindowOpener, RepositoryOpener, ExternalRequestHandler {
	static final Logger log = LoggerFactory.getLogger("norterex.mainframe");

	/**
	 * Read in openExternalRequest each time a request arrives, not stored in a field; its value
	 * decides whether getFrameFor may reuse any idle frame or only one with no repositories.
	 */
	private static final com.miratra.q.core.prop.BooleanProperty preferSingleWindow = new @QPropDescB(
			key = "open.preferSingleWindow",
			def = false,
			needsRestart = false,
			desc = "If `true`, when launching a second instance with a repository path, " +
					"it should be opened in the first found non-processing window instead of opening a new one."
	) PreferSingleWindowProperty();

	final com.miratra.norterex.MainContext context;
	final FrameManager host;
	final com.miratra.norterex.AppServices app;

	private boolean noDvcsConfigured;

	public static boolean isKnownUrl(String url) {
		return url.startsWith("git://")
			|| url.startsWith("norterex://") || url.startsWith("sourcetree://")
			|| url.startsWith("github-mac://") || url.startsWith("github-windows://");
	}

	/**
	 * Reads both executable settings once: noDvcsConfigured is true only when the Git and the Hg
	 * executables are both null. It also attaches the notification bar to the notification manager
	 * and registers a window-list listener that receives this controller.
	 */
	public MainFrameController(@NotNull final com.miratra.norterex.MainContext context, @NotNull FrameManager host) {
		this.context = context;
		this.host = host;
		app = context.getServices();
		com.miratra.norterex.GlobalSettings config = app.getSettings();
		noDvcsConfigured = config.getGitExecutable().get() == null && config.getHgExecutable().get() == null;

		context.getNotificationBar().attach(context.getNotificationManager());

		context.getWindowRegistry().getWindowList().addListener(new WindowRegistryListener(this, context));
	}

	/**
	 * Raises an existing local frame if it already shows the directory. Otherwise it resolves or
	 * creates the repository entry for the file and hands that single entry to openRepositories.
	 */
	@Override
	public void openFile(@NotNull File file, @Nullable final FrameTab tab, final boolean openInTab) {
		UiThread.checkThread();

		// Only local frames that show a tab count. With a null tab any tab matches; otherwise
		// the frame's tab must be that exact tab.
		for (MainFrame frame: getFrames()) {
			// Remote frames are skipped here; for a remote entry, findFramesFor inside
			// assignRepositories still checks whether a frame already shows it.
			if (!frame.isLocal())
				continue;
			final FrameTab frameTab = frame.getTab();
			for (RepositoryEntry repo: frame.getRepositories()) {
				if (file.equals(repo.getDirectory()) && frameTab != null) {
					if (tab == null || tab == frameTab) {
						frame.toFront();
						// Already open.
						return;
					}
				}
			}
		}

		Set<RepositoryEntry> repositories = Collections.singleton(context.getServices().getRepositories().getOrCreate(file, openInTab, null));
		// With no source frame and both flags false, the entry is either found already shown, and
		// that frame is raised, or it is placed in an empty frame of its kind from obtainFrame,
		// which creates one if none qualifies.
		openRepositories(repositories, null, tab, false, false);
	}

	/**
	 * A file log window counts as the same when its repository root and its relative path both
	 * equal the request's. On a match, HistoryTask.reuseOrOpen uses the reuse-window setting to
	 * choose between restoring and raising that window or opening a new one.
	 */
	@Override
	public void openFileLog(@NotNull RepoPaths path, @NotNull FileLogBase baseVersion, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		File root = path.getRepository().getRoot();

		// Built once as a Runnable so the same open action serves both the no-match path and the
		// open-new branch of reuseOrOpen.
		Runnable openUncheckedFileLog = () -> openSink.open(new FileLogTask(path, baseVersion, context.getHgContext(), context.getHgContext(), windowSink));

		for (AppWindow window: context.getWindowRegistry().getWindowList().getWindows()) {
			if (window instanceof FileLogWindow) {
				FileLogWindow logWindow = (FileLogWindow) window;
				if (logWindow.getRepository().getRoot().equals(root)) {
					if (logWindow.getRelativePath().equals(path.getRelativePath())) {
						// Already open.
						HistoryTask.reuseOrOpen(
								context.getServices().getSettings().getReuseWindowSetting(),
								() -> {
									logWindow.setMinimized(false);
									logWindow.toFront();
								},
								openUncheckedFileLog,
								windowSink.getOwner());
						// Return after the first match, so at most one reuse decision is made even
						// if several windows show the same file.
						return;
					}
				}
			}
		}

		openUncheckedFileLog.run();
	}

	@Override
	public void openHistory(@NotNull RepoPaths path, @NotNull HistoryStart first, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		openSink.open(new HistoryTask(path, first, context.getGitContext(), windowSink));
	}

	/**
	 * The existing-window check compares files only, not revisions, so an open blame window for
	 * that file is raised whatever revision it shows.
	 */
	@Override
	public void openDetails(@NotNull RepoPaths path, @Nullable final Revision rev, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		if (focusExistingFile(path.getFile()))
			return;

		openSink.open(new BlameTask(path.getFile(), null, rev, context, windowSink));
	}

	/**
	 * This always creates a new frame through createFrame. A null isLocal falls back to
	 * wasLastRemote(), the kind of the most recent visible repository. With focus set,
	 * showRepositories then reopens the startup repositories or queues the repository chooser for
	 * that frame.
	 */
	@NotNull
	@Override
	public MainFrame findOrCreateFrame(@Nullable final FrameTab tab, @Nullable Boolean isLocal, final boolean focus) {
		UiThread.checkThread();

		// Create a new main window.
		MainFrame mainFrame = createFrame(isLocal != null?isLocal:wasLastRemote(), tab);

		if (focus)
			showRepositories(mainFrame);

		return mainFrame;
	}

	/**
	 * Opens a repository or starts cloning from a URL.
	 */
	@Override
	public void openExternalRequest(@Nullable final String path) {
		// All frame work is deferred through asyncExec, so this returns before anything is opened.
		UiThread.assertNonUiThread();

		UiThread.asyncExec(() -> {
			final Pair<RepositoryEntry, String> openRequest = parseOpenRequest(path);
			final RepositoryEntry repo = openRequest.getFirst();

			// A frame already showing repo wins in both cases. With preferSingleWindow false,
			// allowMainFrame is true and only a frame with no repositories can be reused. With it
			// true, any IDLE frame without child shells can take the request.
			final MainFrame frame = getFrameFor(repo, wasLastRemote(), !preferSingleWindow.getValue());
			frame.getShell().forceActive();
			Shells.bringToTop(frame.getShell());

			// The second element is a clone URL for URL requests. openRepositoryAt launches a
			// clone only when repo is null, and shows the startup repositories or the chooser when
			// both are null.
			openRepositoryAt(repo, openRequest.getSecond(), frame);
		});
	}

	/**
	 * Always allows adding to frames whose editors are not empty (the final true); openRepository
	 * is the variant that passes its own allowNonEmptyEditors.
	 */
	@Override
	public void openRepositories(
			@NotNull Set<RepositoryEntry> repositories,
			@Nullable MainFrame sourceMainFrame,
			@Nullable FrameTab tab,
			boolean reuseSourceWindow,
			boolean appendToCurrentWindow) {
		assignRepositories(
				repositories,
				sourceMainFrame,
				tab,
				reuseSourceWindow,
				appendToCurrentWindow,
				true);
	}

	/**
	 * Shows the repository in a frame, reusing or creating one, and returns that frame.
	 */
	@NotNull
	@Override
	public MainFrame openRepository(@NotNull RepositoryEntry repo, @Nullable MainFrame toReuse, boolean allowMainFrame, boolean allowNonEmptyEditors) {
		// allowMainFrame is passed as reuseSourceWindow. When it is true, toReuse is not the
		// source frame but becomes the frame that obtainFrame must skip. When it is false and
		// toReuse is not busy, toReuse receives the repository.
		assignRepositories(Collections.singleton(repo), toReuse, null, allowMainFrame, false, allowNonEmptyEditors);

		// After assignment the repository must be in at least one frame of its kind. The first
		// match in getFrames order is returned, and because getFrames uses a HashSet, which frame
		// comes first is not fixed when there are several.
		List<MainFrame> frames = findFramesFor(repo, null);
		Assertions.assertTrue(frames.size() >= 1);

		return frames.get(0);
	}

	/**
	 * Opens the windows shown at startup.
	 */
	public void openStartupWindows() {
		UiThread.checkThread();

		RepositoryOpener.openAtStartup(this, null);
	}

	/**
	 * Opens the repository or URL given at startup.
	 */
	public void openInitialArgument(@Nullable final String path, final boolean logWindow) {
		// The index-lock scan touches the file system here, on the calling thread, before the work
		// switches to the UI thread.
		UiThread.assertNonUiThread();

		// The scan runs unless the check.indexLock setting is explicitly false, since it defaults
		// to true.
		if (Settings.getBoolean(Settings.propertyName("check.indexLock"), true)) {
			warnLockedIndexes();
		}

		UiThread.asyncExec(() -> {
			final Pair<RepositoryEntry, String> openRequest = parseOpenRequest(path);

			final RepositoryEntry repo = openRequest.getFirst();
			String logPath = openRequest.getSecond();

			final MainFrame frame;
			final DialogHost ownerGui;
			// In log-window mode a new LogFrame is always created and shown, and repo plays no
			// part in choosing the frame; repo is still passed with that frame to
			// openRepositoryAt.
			if (logWindow) {
				frame = new LogFrame(context.getGitContext());
				frame.show();
				ownerGui = frame.getOwnerWindow();
			} else {
				// isLastLocal only matters when repo is null and no existing frame matches: it
				// then picks the kind of the new frame.
				frame = getFrameFor(repo, app.getRepositories().isLastLocal(), true);
				ownerGui = frame.getOwnerWindow();
			}

			// When no DVCS is configured, the warning dialog is shown and nothing further is
			// opened here; the follow-up is left to NoDvcsDialogCallback.
			if (!checkDvcsConfigured(ownerGui))
				return;

			// Kept as a Runnable so it can run right away or later through MasterPasswordCallback
			// once the password prompt is done.
			Runnable openInitialRepo = () -> {
				checkPlainTextPasswords(ownerGui);
				notifyOpened(ownerGui);
				openRepositoryAt(repo, logPath, frame);
			};

			if (app.getSettings().isAskForMasterPasswordAtStartup()) {
				MainFrameController.log.debug("Asking for master password at startup");
				final PasswordPrompt passwordDialog = PasswordPrompt.create(ownerGui);
				app.getPasswordStore().unlock(
						passwordDialog,
						new MasterPasswordCallback(
								this,
								openInitialRepo));
			} else {
				openInitialRepo.run();
			}
		});
	}

	/**
	 * Opens a window appropriate for the given file or directory.
	 */
	public boolean openLocatedPath(@NotNull String path, @NotNull com.miratra.norterex.OpenRequest request, @NotNull BackStack backStack) {
		UiThread.assertNonUiThread();

		// Only blame and deepGit strip a trailing ":N" line suffix; for a log action, a
		// colon-number ending stays part of the path.
		Integer line = null;
		final OpenAction action = request.getAction();
		if (action == OpenAction.blame || action == OpenAction.deepGit) {
			final Pair<String, Integer> lineSuffixParse = parseLineSuffix(path);
			path = lineSuffixParse.getFirst();
			line = lineSuffixParse.getSecond();
		}

		// This method runs off the UI thread, so the dialog host is fetched synchronously on it.
		final DialogHost ownerGui = UiThread.syncCall(() -> UiThread.getInstance().getDialogHost(), null);

		AppWindow newWindow;
		VcsKind vcs;
		RepoPath vcsPath;
		DialogHost ownerWindow = null;
		try {
			final LocatedFile selection = FileOpenTask.locate(
					new File(path),
					false, null, context,
					ownerGui,
					LocateMode.DEFAULT);
			// A null selection means the path is not inside a known repository. The message is
			// shown through syncExec on the UI thread and false is returned.
			if (selection == null) {
				// A final copy is needed because path was reassigned above, and the lambda may
				// only capture effectively final locals.
				final String notLocated = path;
				UiThread.syncExec(() -> MessageDialogs.showInfo(
						"sgMainFramePathNotLocatedInRepository",
						"Open",
						notLocated + " is not located in a repository.",
						"The file might not be versioned.",
						true, ownerGui));
				return false;
			}

			vcs = selection.getVcs();
			File repoRoot = selection.getRoot();
			vcsPath = selection.getRelativePath();

			RepoPaths selectedPath = RepoPaths.create(repoRoot, vcsPath);
			// For Hg only log and blame are handled; any other action, including deepGit, returns
			// false.
			if (vcs == VcsKind.HG) {
				if (action == OpenAction.log) {
					final FileLogWindow logFrame = FileLogTask.openFileLog(
							RepoPaths.create(repoRoot, vcsPath),
							FileLogBase.DEFAULT,
							context.getHgContext(),
							context.getHgContext(),
							backStack, OpenMode.STANDALONE,
							ownerGui);
					newWindow = logFrame;
					ownerWindow = logFrame != null ? logFrame.getOwnerWindow() : null;
				} else if (action == OpenAction.blame) {
					final HgBlameWindow blameFrame = HgBlameWindows.open(
							selectedPath,
							null,
							context.getHgContext(),
							context.getServices().getToolSettings().getBlameOptions(),
							backStack, OpenMode.STANDALONE,
							ownerGui,
							context.getHgContext());
					if (blameFrame == null)
						return false;

					newWindow = blameFrame;
					ownerWindow = blameFrame.getOwnerWindow();
				} else {
					return false;
				}
			} else {
				// Every non-Hg selection must be Git.
				Assertions.assertTrue(vcs == VcsKind.GIT);

				if (action == OpenAction.log) {
					final String revisionSpec = request.getRevision();
					final HistoryStart first = revisionSpec != null && Revisions.isRevision(revisionSpec)
							? new HistoryStart(new RevisionAnchor(Revisions.parse(revisionSpec)), null)
							: HistoryStart.DEFAULT;

					// Git log is opened directly, and its post-open work runs in the callback with
					// no line and expand false. This branch returns at once and never reaches the
					// shared runAfterOpen call at the end.
					if (HistoryTask.openDirectly(
							context.getGitContext(),
							selectedPath,
							first,
							ownerGui,
							(Pair<AppWindow, DialogHost> opened) -> runAfterOpen(opened.getFirst(), opened.getSecond(), null, false))) {
						return true;
					}

					return false;
				} else if (action == OpenAction.blame) {
					try {
						final BlameWindow blameFrame = BlameWindows.open(
								selectedPath,
								null,
								context.getGitContext(),
								context.getGitContext().getSettings(),
								backStack, OpenMode.STANDALONE,
								ownerGui);
						newWindow = blameFrame;
						ownerWindow = blameFrame != null ? blameFrame.getOwnerWindow() : null;
					} catch (ProcessException e) {
						// The checked ProcessException is rethrown unchecked, wrapped in
						// IllegalStateException.
						throw new IllegalStateException(e);
					}
				} else if (action == OpenAction.deepGit) {
					// line was reassigned when the suffix was parsed, so the lambda needs this
					// final copy.
					final Integer line2 = line;

					final String revisionSpec = request.getRevision();
					final Revision headRev = revisionSpec != null && Revisions.isRevision(revisionSpec)
							? Revisions.parse(revisionSpec)
							: null;

					newWindow = UiThread.syncCall(() -> DeepGitWindows.open(
							selectedPath,
							line2,
							headRev,
							context.getGitContext()),
							null);
					ownerWindow = newWindow != null ? newWindow.getOwnerWindow() : null;
				} else {
					// Unlike the Hg branch, an unknown Git action throws instead of returning
					// false.
					throw new IllegalStateException(String.valueOf(action));
				}
			}
		} catch (StreamException e) {
			log.error(e.getMessage(), e);
			ErrorReporter.showError(e, true, ownerGui);
			return false;
		}

		// Here expand is true, so runAfterOpen shows the window and moves to the parsed line if
		// the window supports it.
		if (newWindow == null)
			return false;
		runAfterOpen(newWindow, ownerWindow, line, true);

		return true;
	}

	/**
	 * Always opens a fresh LogFrame; no existing window is looked up.
	 */
	public void openRepositoryView() {
		UiThread.checkThread();

		LogFrame logFrame = new LogFrame(context.getGitContext());
		logFrame.show();
	}

	public void openFileRevision(@NotNull File path, @Nullable String revisionSpec, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		openSink.open(new FileOpenTask(path, false, revisionSpec, null, context, windowSink));
	}

	/**
	 * Splits a trailing ":N" into a zero-based line, raises any blame window already on that file,
	 * and otherwise opens a blame task at that line with no revision.
	 */
	public void openBlameByPath(@NotNull String path, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		final Pair<String, Integer> lineSuffixParse = parseLineSuffix(path);
		path = lineSuffixParse.getFirst();
		final Integer line = lineSuffixParse.getSecond();

		final File pathFile = new File(path);
		if (focusExistingFile(pathFile))
			return;

		openSink.open(new BlameTask(pathFile, line, null, context, windowSink));
	}

	/**
	 * Same flow as openBlameByPath, but matched against tree windows by focusExistingTree, which
	 * compares the window's file directly.
	 */
	public void openDeepGitByPath(@NotNull String path, @NotNull WindowOpenSink openSink, @NotNull WindowTarget windowSink) {
		UiThread.checkThread();

		final Pair<String, Integer> lineSuffixParse = parseLineSuffix(path);
		path = lineSuffixParse.getFirst();
		final Integer line = lineSuffixParse.getSecond();

		final File pathFile = new File(path);
		if (focusExistingTree(pathFile))
			return;

		openSink.open(new DeepGitTask(pathFile, line, null, context, windowSink));
	}

	/**
	 * Does nothing unless both a window and its dialog host exist. On the UI thread it optionally
	 * shows the window, moves to the line, then runs the DVCS, plain-text password and
	 * opened-notification steps in that order. The DVCS result is ignored, so the password check
	 * runs even when the warning appears.
	 */
	private void runAfterOpen(
			@Nullable final AppWindow newWindow, @Nullable final DialogHost newGui,
			@Nullable final Integer line, final boolean expand) {
		if (newWindow == null || newGui == null)
			return;

		UiThread.syncExec(() -> {
			if (expand) {
				newWindow.show();
			}

			if (newWindow instanceof LineNavigable && line != null) {
				((LineNavigable) newWindow).goToLine(line);
			}

			checkDvcsConfigured(newGui);
			checkPlainTextPasswords(newGui);
			notifyOpened(newGui);
		});
	}

	/**
	 * Publishes one warning per local repository whose directory holds .git/config as a file and
	 * .git/index.lock as a file. Repositories without .git/config are skipped, and the absolute
	 * directory path is passed as the notification's second key.
	 */
	private void warnLockedIndexes() {
		final NotificationHost notifications = context.getNotificationManager();

		for (final RepositoryEntry repo : app.getRepositories().getAll()) {
			if (!repo.isLocal())
				continue;

			final File repoDir = repo.getDirectory();
			final File indexLock = new File(repoDir, ".git/index.lock");
			if (!new File(repoDir, ".git/config").isFile() || !indexLock.isFile())
				continue;

			new IndexLockNotification(
					this,
					"index.lock",
					repoDir.getAbsolutePath(),
					"Repository '" + repoDir + "' has a locked index.",
					Severity.WARNING,
					null, true,
					notifications,
					indexLock).publish();
		}
	}

	/**
	 * Repositories already shown in a matching frame other than the source frame are not reopened;
	 * that frame is only recorded, unless appendToCurrentWindow places every repository again. The
	 * source frame takes the whole pending set of its own kind. Local leftovers go to one frame
	 * from obtainFrame, and remote leftovers to another. A frame is raised and given the
	 * notification bar only when exactly one frame was involved.
	 */
	private void assignRepositories(
			Set<RepositoryEntry> pendingRepositories,
			@Nullable MainFrame sourceMainFrame,
			@Nullable FrameTab tabFilter,
			boolean reuseSourceWindow,
			boolean appendToCurrentWindow,
			boolean allowNonEmptyEditors) {
		// The tab filter and the source frame must agree; either may be null.
		Assertions.assertTrue(tabFilter == null || sourceMainFrame == null || sourceMainFrame.getTab() == tabFilter);

		final Set<RepositoryEntry> localRepositories = new HashSet<>();
		final Set<RepositoryEntry> remoteRepositories = new HashSet<>();
		final Set<MainFrame> visitedFrames = new HashSet<>();

		MainFrame sourceFrame;
		// With reuseSourceWindow set or a busy frame there is no source frame. With
		// reuseSourceWindow set, the given frame instead becomes primaryFrame, which obtainFrame
		// skips.
		if (!reuseSourceWindow && sourceMainFrame != null && !sourceMainFrame.isBusy()) {
			sourceFrame = sourceMainFrame;
		} else {
			sourceFrame = null;
		}

		for (RepositoryEntry repo: pendingRepositories) {
			List<MainFrame> frames = findFramesFor(repo, tabFilter);
			if (!appendToCurrentWindow) {
				for (MainFrame frame: frames) {
					// If the only frame showing repo is the source frame, the repo stays pending
					// and is handed to the source frame again.
					if (sourceFrame != null && sourceFrame == frame)
						continue;

					visitedFrames.add(frame);
					// Nulling the loop variable marks the repository as handled; only the first
					// other matching frame is recorded.
					repo = null;
					break;
				}
			}

			if (repo != null) {
				if (repo.isLocal())
					localRepositories.add(repo);
				else
					remoteRepositories.add(repo);
			}
		}

		// Example: a local source frame with pending local A and remote B, neither already open. A
		// goes to the source frame and B to a frame from obtainFrame(false, ...). That touches two
		// frames, so nothing is raised.
		if (sourceFrame != null) {
			Set<RepositoryEntry> sourceRepositories = sourceFrame.isLocal()
					? localRepositories : remoteRepositories;
			if (sourceRepositories.size() > 0) {
				sourceFrame.addRepositories(sourceRepositories, allowNonEmptyEditors);
				sourceRepositories.clear();
				visitedFrames.add(sourceFrame);
			}
		}

		MainFrame primaryFrame = reuseSourceWindow? sourceMainFrame : null;
		if (localRepositories.size() > 0) {
			MainFrame localFrame = obtainFrame(true, primaryFrame, tabFilter);
			localFrame.addRepositories(localRepositories, allowNonEmptyEditors);
			visitedFrames.add(localFrame);
		}

		if (remoteRepositories.size() > 0) {
			// Remote frames get no tab filter, because obtainFrame asserts that a remote request
			// carries no tab.
			MainFrame remoteFrame = obtainFrame(false, primaryFrame, null);
			remoteFrame.addRepositories(remoteRepositories, allowNonEmptyEditors);
			visitedFrames.add(remoteFrame);
		}

		// No frames, as with an empty pending set, or several frames means nothing is raised.
		if (visitedFrames.size() != 1)
			return;

		MainFrame visitedFrame = visitedFrames.iterator().next();
		visitedFrame.toFront();
		context.getNotificationBar().showIn(visitedFrame.getOwnerWindow());
	}

	/**
	 * Obtains an existing empty frame of the requested kind, other than matchFrame.
	 * If a frame cannot be found, it is created.
	 */
	@NotNull
	private MainFrame obtainFrame(
			final boolean newLocal,
			@Nullable final MainFrame matchFrame,
			@Nullable final FrameTab matchTab) {
		// Only a local request may carry a tab.
		Assertions.assertTrue(newLocal || matchTab == null);

		for (final MainFrame frame: getFrames()) {
			if (frame == matchFrame) {
				continue;
			}

			final FrameTab frameTab = frame.getTab();
			// Frames without a tab, frames with repositories, busy frames and frames with child
			// shells are never reused.
			if (frameTab == null)
				continue;
			if (matchTab != null && frameTab != matchTab)
				continue;
			if (frame.getRepositories().size() > 0)
				continue;
			if (frame.isBusy())
				continue;
			if (frame.getShell().getShells().length > 0)
				continue;

			if (newLocal != frame.isLocal())
				continue;

			return frame;
		}

		// A remote request arrives here with a null tab, so createFrame makes the plain remote
		// frame.
		return createFrame(newLocal, matchTab);
	}

	/**
	 * Returns a pair of repository and clone URL, where at most one is non-null. A plain path is
	 * resolved to a repository, and a git URL is itself the clone URL. Each other scheme yields a
	 * URL only for its expected action. Null input, an unmatched action or a parse failure gives
	 * (null, null).
	 */
	private Pair<RepositoryEntry, String> parseOpenRequest(@Nullable final String path) {
		RepositoryEntry repo = null;
		String logPath = null;

		if (path != null) {
			if (path.startsWith("git://")) {
				logPath = path;
			} else if (path.startsWith("norterex://")) {
				// Example: prefix + "cloneRepo/abc" gives action "cloneRepo" and clone URL "abc".
				// Without a slash after the action, indexOf returns -1 and the URL stays null.
				final int actionIndex = path.indexOf('/', "norterex://".length());
				if (actionIndex > 0) {
					String action = path.substring(
							"norterex://".length(),
							actionIndex);
					logPath = path.substring(actionIndex + 1);
					if (!"cloneRepo".equals(action)) {
						logPath = null;
					}
				}
			} else if (path.startsWith("sourcetree://")) {
				try {
					String cloneUrl = null;
					final URI uri = new URI(path);
					final String action = uri.getAuthority();
					final String pathAndQuery = uri.getQuery();
					if ("cloneRepo".equals(action)
							&& pathAndQuery != null) {
						// If several cloneUrl= components appear, the last one wins.
						for (final String component : Strings.split(pathAndQuery, "&")) {
							if (component.startsWith("cloneUrl=")) {
								cloneUrl = component.substring("cloneUrl=".length());
							}
						}
					}

					logPath = cloneUrl;
				} catch (final URISyntaxException e) {
					// A parse failure is only logged, and the result stays (null, null).
					MainFrameController.log.warn("Failed to parse sourcetree URL " + path, e);
				}
			} else if (path.startsWith("github-mac://")) {
				logPath = parseGithubPath(path, "github-mac://");
			} else if (path.startsWith("github-windows://")) {
				logPath = parseGithubPath(path, "github-windows://");
			} else {
				repo = context.getRepositoryResolver().resolve(new File(path), context, null);
			}
		}

		return new Pair<>(repo, logPath);
	}

	@Nullable
	private String parseGithubPath(final String path, final String prefix) {
		String logPath = null;
		final int actionIndex = path.indexOf('/', prefix.length());
		if (actionIndex > 0) {
			String action = path.substring(
					prefix.length(),
					actionIndex);
			logPath = path.substring(actionIndex + 1);
			if (!"openRepo".equals(action)) {
				logPath = null;
			}
		}
		return logPath;
	}

	@NotNull
	private MainFrame getFrameFor(@Nullable final RepositoryEntry repo, final boolean prefer, boolean allowMainFrame) {
		MainFrame existingFrame = findFrame(repo, null, allowMainFrame);
		if (existingFrame != null) {
			return existingFrame;
		}

		return createFrame(repo != null ? repo.isLocal() : prefer, null);
	}

	/**
	 * A repo takes priority over atPath and opens with frame as a possible source frame. Without a
	 * repo, atPath starts a clone, and when it is null as well the startup repositories or the
	 * chooser are shown. A null repo with a null frame throws.
	 */
	private void openRepositoryAt(
			@Nullable RepositoryEntry repo, @Nullable final String atPath,
			@Nullable MainFrame frame) {
		UiThread.checkThread();

		if (repo != null) {
			openRepository(repo, frame, false, true);
		} else if (frame != null) {
			if (atPath != null) {
				context.getCloneLauncher().launch(atPath, frame, null, frame.getOwnerWindow());
				return;
			}

			showRepositories(frame);
		} else {
			throw new IllegalStateException();
		}
	}

	/**
	 * Rebuilds the absolute file from each blame window's repository and relative path and
	 * compares it with File.equals. That compares path strings, so a relative or differently
	 * spelled path does not match.
	 */
	private boolean focusExistingFile(final File path) {
		for (AppWindow window: context.getWindowRegistry().getWindowList().getWindows()) {
			if (window instanceof BlameWindow) {
				BlameWindow blameFrame = (BlameWindow) window;
				RepoPaths blamedPath = blameFrame.getPath();
				if (blamedPath.getRepository().getFile(blamedPath.getRelativePath()).equals(path)) {
					// Already open.
					blameFrame.setMinimized(false);
					blameFrame.toFront();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Objects.equals lets a window with a null file match only a null path.
	 */
	private boolean focusExistingTree(final File path) {
		for (AppWindow window: context.getWindowRegistry().getWindowList().getWindows()) {
			if (window instanceof DeepGitWindow) {
				DeepGitWindow deepGitFrame = (DeepGitWindow) window;
				if (Objects.equals(deepGitFrame.getFile(), path)) {
					// Already open.
					deepGitFrame.setMinimized(false);
					deepGitFrame.toFront();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when an executable was configured at construction. Otherwise it clears the flag
	 * first and returns false this once; every later call returns true without a dialog.
	 */
	private boolean checkDvcsConfigured(final DialogHost ownerGui) {
		if (!noDvcsConfigured) {
			return true;
		}
		noDvcsConfigured = false;

		ConfirmDialog dialog = new ConfirmDialog(
				DialogKind.WARNING,
				"sgMainFrameNoDvcsConfigured",
				"No DVCS Configured",
				"Neither the Git nor Hg executable is configured in the preferences.",
				"Only a very limited functionality is available without having the " +
						"command line Git or Hg executable configured.",
				"Open Preferences",
				"Not Now",
				true,
				ownerGui);
		dialog.show(new NoDvcsDialogCallback(this, ownerGui));

		return false;
	}

	/**
	 * Only an explicit FALSE setting skips the check; null proceeds. The warning is switched off
	 * when the store is not plain text or after the message has been shown. On an access error the
	 * setting is left unchanged, so the error can appear again.
	 */
	private void checkPlainTextPasswords(final DialogHost ownerGui) {
		if (Boolean.FALSE.equals(app.getSettings().getWarnAboutPlainTextPasswords()))
			return;

		try {
			if (!app.getPasswordStore().isPlainText()) {
				app.getSettings().setWarnAboutPlainTextPasswords(false);
				return;
			}

			MessageDialogs.showInfo(
					"sgMainFramePasswordStoredInPlainText",
					"Password Store",
					"Your saved passwords are stored in plain text.",
					"Please consider to protect the passwords which " +
							AbstractAppDelegate.APP_NAME + " stores by a master password.\n\n" +
							"Go to Preferences - Authentication to " +
							"configure the master password there.",
					false, ownerGui);

			app.getSettings().setWarnAboutPlainTextPasswords(false);
		} catch (final IOException | GeneralSecurityException e) {
			log.error(e.getMessage(), e);
			MessageDialogs.showInfo(
					"sgMainFramePasswordStoreInaccessible",
					"Password Store",
					"Password store could not be accessed. Check Preferences - " +
							"Authentication and (re)set your master password.",
					null,
					false, ownerGui);
		}
	}

	private void notifyOpened(final DialogHost ownerGui) {
		context.getOpenNotifier().onOpened(
				MainFrameController.log,
				ownerGui);
	}

	/**
	 * Returns whether the most recent non-hidden repository is local, or true when there is none.
	 * Callers use the result as the local/remote choice.
	 */
	private boolean wasLastRemote() {
		for (RepositoryEntry repo: app.getRepositories().getRecent()) {
			if (!repo.isHidden())
				return repo.isLocal();
		}
		return true;
	}

	/**
	 * A log tab always yields a LogFrame, even for a remote request. For a local request with no
	 * tab, the startup setting chooses log or main. Any other tab on a remote request is ignored.
	 * Every new frame is shown and may trigger the evaluation reminder.
	 */
	@NotNull
	private MainFrame createFrame(final boolean useLocal, @Nullable FrameTab useTab) {
		UiThread.checkThread();

		final MainFrame frame;
		if (useTab == FrameTab.log || useLocal) {
			if (useTab == null) {
				useTab = app.getSettings().getStartupSettings().isLogTabDefault()
						? FrameTab.log
						: FrameTab.main;
			}

			if (useTab == FrameTab.main) {
				frame = context.createRepositoryFrame(true);
			} else if (useTab == FrameTab.log) {
				frame = new LogFrame(context.getGitContext());
			} else {
				throw new IllegalStateException();
			}
		} else {
			frame = context.createRepositoryFrame(false);
		}

		frame.show();

		showDemoReminder();

		return frame;
	}

	/**
	 * When reopening is on and at least one repository is marked for startup, those open with this
	 * frame as the source and the chooser is skipped. Otherwise the chooser, if enabled, runs
	 * later through asyncExec.
	 */
	private void showRepositories(@NotNull final MainFrame frame) {
		final RepositoryList repositories = app.getRepositories();

		final StartupSettings preferences = app.getSettings().getStartupSettings();
		if (preferences.isReopenRepositories()) {
			Set<RepositoryEntry> autoOpens = repositories.getOpenAtStartup();
			if (autoOpens.size() >= 1) {
				openRepositories(autoOpens, frame, null, false, false);
				return;
			}
		}

		if (!preferences.isShowRepositoryChooser())
			return;

		UiThread.asyncExec(
				new RepositoryChooserTask(
						this,
						repositories,
						frame,
						preferences),
				frame);
	}

	/**
	 * @param pending Repository which is being open (optional).
	 * @param preferredMainFrame Preferred frame to open in (optional).
	 * @param allowMainFrame If true, only frames without repositories match; otherwise only idle frames match.
	 * @return The matching frame, or null.
	 */
	@Nullable
	private MainFrame findFrame(
			@Nullable final RepositoryEntry pending,
			@Nullable final MainFrame preferredMainFrame,
			final boolean allowMainFrame) {
		// A frame already showing the repository wins over both the preferred frame and the scan.
		if (pending != null) {
			List<MainFrame> matchingFrames = findFramesFor(pending, null);
			if (matchingFrames.size() >= 1)
				return matchingFrames.get(0);
		}

		if (preferredMainFrame != null) {
			if (matchesFrame(preferredMainFrame, allowMainFrame))
				return preferredMainFrame;
		}

		for (final MainFrame frame : getFrames()) {
			if (!matchesFrame(frame, allowMainFrame))
				continue;

			// Only scanned frames are checked for child shells; the preferred frame is not.
			if (frame.getShell().getShells().length > 0)
				continue;

			return frame;
		}

		return null;
	}

	private boolean matchesFrame(final MainFrame frame, final boolean allowMainFrame) {
		if (allowMainFrame) {
			return frame.getRepositories().isEmpty();
		} else {
			return frame.getState() == FrameState.IDLE;
		}
	}

	/**
	 * Runs only for an evaluation licence with a reminder due. markReminded runs before
	 * publishing, and the notification key includes the end date.
	 */
	private void showDemoReminder() {
		if (!context.getLicenseManager().getLicense().isEvaluation())
			return;

		final Evaluation demo = context.getServices().getSettings().getEvaluation();
		if (!demo.isReminderDue())
			return;
		demo.markReminded();

		new DemoReminderNotification(
				this,
				"demo-reminder-" + demo.getEndDate(), null,
				"You can freely evaluate " + AbstractAppDelegate.APP_NAME + " until " + java.time.format.DateTimeFormatter.ISO_LOCAL_DATE.format(demo.getEndDate()) + ".",
				Severity.INFO,
				null,
				true,
				context.getNotificationManager(),
				demo).publish();
	}

	/**
	 * Matches the repository-tab filter.
	 * 
	 * @param repo
	 *            The pending repository.
	 * @param tabFilter
	 *            Only windows containing this tab are matched. May be null.
	 * @return Matching windows in the same order as getFrames()
	 */
	@NotNull
	private List<MainFrame> findFramesFor(@NotNull final RepositoryEntry repo, @Nullable final FrameTab tabFilter) {
		List<MainFrame> result = new ArrayList<>();

		for (final MainFrame frame : getFrames()) {
			// Only frames of the same local/remote kind that have a tab can match.
			if (repo.isLocal() != frame.isLocal())
				continue;

			FrameTab frameTab = frame.getTab();
			if (frame.getRepositories().contains(repo) && frameTab != null) {
				if (tabFilter == null || tabFilter == frameTab) {
					result.add(frame);
				}
			}
		}

		return result;
	}

	/**
	 * Duplicates collapse in the HashSet, and iteration order does not follow the window list.
	 */
	private Collection<MainFrame> getFrames() {
		Set<MainFrame> result = new HashSet<>();
		for (AppWindow child : context.getWindowRegistry().getWindowList().getWindows()) {
			if (!(child instanceof MainFrame))
				continue;

			result.add((MainFrame) child);
		}
		return result;
	}

	@NotNull
	private Pair<String, Integer> parseLineSuffix(@NotNull String path) {
		Integer line = null;
		int lastColon = path.lastIndexOf(':');
		if (lastColon > 0 && lastColon < path.length() - 1) {
			String lineStr = path.substring(lastColon + 1);
			try {
				// If parseInt throws, neither line nor path has been changed yet.
				line = Integer.parseInt(lineStr) - 1;

				path = path.substring(0, lastColon);
			} catch (NumberFormatException e) {
			}
		}

		return new Pair<>(path, line);
	}
}
