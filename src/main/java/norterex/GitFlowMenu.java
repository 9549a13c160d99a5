/*
 * Builds a Git-Flow cascade menu whose items each read the selected repository's Git-Flow
 * settings, show a modal form prefilled from them and, on OK, hand `run` a lambda that captures
 * the trimmed inputs. `run` reopens the repository inside `Dialog.run` on the shared executor,
 * reads the settings again, builds `GitFlowOperations` and collects the messages the operation
 * reports through a sink. It then returns a function of the host that shows an info or error
 * dialog with those messages. The `host` field is set when an item is performed, and the form, the
 * progress dialog and error messages all use it afterwards. Questions raised during an operation,
 * such as a rewritten base or an existing tag, go through `ask`, which blocks the calling thread
 * until the user answers on the UI thread.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow menu of a window: initialise, start and finish features, releases and hotfixes,
 * rebase a feature and start a support branch on the window's selected repository. Each item asks
 * for what its operation needs, runs it with a progress dialog and shows what it did.
 */
public final class GitFlowMenu {
	/**
	 * One executor, shared by every menu instance, runs all operations.
	 */
	private static final BackgroundExecutor EXECUTOR = new BackgroundExecutor();

	/**
	 * An operation on the opened repository.
	 */
	private interface Operation {
		/**
		 * Receives both the operations built from the settings read at run time and those settings
		 * themselves, so a lambda can take prefixes from the fresh settings rather than from those
		 * shown in the form.
		 */
		void run(@NotNull GitFlowOperations flow, @NotNull ViewContext context, @NotNull GitFlowConfig config, @NotNull MessageSink sink)
				throws StreamException;
	}

	@NotNull
	private final ToolRequestSource source;
	/**
	 * The window's shell when the item was selected: the forms and the progress dialog go over it.
	 */
	@NotNull
	private DialogHost host = new DialogHost(null);

	private GitFlowMenu(@NotNull ToolRequestSource source) {
		this.source = source;
	}

	/**
	 * Adds the Git-Flow menu to the menu bar; its items work on the repository of the source's
	 * tool request.
	 */
	public static void addTo(@NotNull Menu menuBar, @NotNull ToolRequestSource source) {
		final MenuItem cascade = new MenuItem(menuBar, SWT.CASCADE);
		cascade.setText("Git-&Flow");
		final Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
		cascade.setMenu(menu);
		// Each call creates a new instance holding the source; every item it adds captures that
		// instance.
		new GitFlowMenu(source).fill(menu);
	}

	private void fill(@NotNull Menu menu) {
		final MenuBuilder builder = new MenuBuilder(menu);
		// Items are added in call order, with separators grouping the initialise, feature,
		// release, hotfix and support items.
		MenuBuilder.addItem(item("&Initialise...", "Writes the Git-Flow configuration and creates the develop and master branches.", this::initialise), menu);
		builder.addSeparator();
		MenuBuilder.addItem(item("Start &Feature...", "Starts a feature branch.", this::startFeature), menu);
		MenuBuilder.addItem(item("Finish F&eature...", "Merges, rebases or squashes a feature into develop.", this::finishFeature), menu);
		MenuBuilder.addItem(item("Re&base Feature...", "Brings a feature up to date with develop.", this::rebaseFeature), menu);
		builder.addSeparator();
		MenuBuilder.addItem(item("Start &Release...", "Starts a release branch.", this::startRelease), menu);
		MenuBuilder.addItem(item("Finish Rele&ase...", "Merges a release into master, tags it and merges it back into develop.", this::finishRelease), menu);
		builder.addSeparator();
		MenuBuilder.addItem(item("Start &Hotfix...", "Starts a hotfix branch.", this::startHotfix), menu);
		MenuBuilder.addItem(item("Finish Hotfi&x...", "Merges a hotfix into master, tags it and merges it into develop.", this::finishHotfix), menu);
		builder.addSeparator();
		MenuBuilder.addItem(item("Start &Support...", "Starts a support branch from a commit on master.", this::startSupport), menu);
	}

	@NotNull
	private Item item(@NotNull String title, @NotNull String description, @NotNull Runnable action) {
		final Item item = new Item() {
			@Override
			protected boolean isEnabled() {
				// Evaluated on each call rather than cached: an item is enabled only while the
				// source has a tool request whose directory is a Git repository.
				return getRepositoryDirectory() != null;
			}

			@Override
			protected void perform() {
				// The host is captured before the action, so the form and every later dialog of
				// this run sit over the window that was active when the item was chosen.
				host = UiThread.getInstance().getDialogHost();
				action.run();
			}
		};
		item.setTitle(title);
		item.setDescription(description);
		return item;
	}

	// MARK: the items

	private void initialise() {
		// `readConfig` has already shown the error when it returns null, so the item just stops
		// here.
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Initialise");
		final Text master = form.text("&Master branch:", current.getMasterBranch().getName());
		final Text develop = form.text("&Develop branch:", current.getDevelopBranch().getName());
		// Cancelling or closing the form leaves the repository untouched.
		if (!form.open()) {
			return;
		}
		// Fields are read after `open` returns and before the shell's queued disposal runs.
		final String masterName = master.getText().trim();
		final String developName = develop.getText().trim();
		// The passed operations are ignored here; new ones are built from the run-time settings
		// with the entered branch names swapped in.
		run("Initialise", (flow, context, config, sink) ->
				new GitFlowOperations(config.withBranches(masterName, developName), new BranchOperations(context)).initBranches(sink));
	}

	private void startFeature() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Start Feature");
		// The label shows the prefix, and the user types only what follows it; finish and rebase
		// prepend the run-time feature prefix to that name themselves.
		final Text name = form.text("&Name: " + current.getFeaturePrefix(), "");
		final Text base = form.text("&Base branch:", current.getDevelopBranch().getName());
		if (!form.open()) {
			return;
		}
		final String featureName = name.getText().trim();
		final String baseName = base.getText().trim();
		run("Start Feature", (flow, context, config, sink) ->
				flow.startFeature(featureName, Ref.branch(baseName), SyncOptions.STRICT, ProgressMonitor.NONE, sink));
	}

	private void finishFeature() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Finish Feature");
		// Prefilled from the current branch: with prefix `feature/` and current branch
		// `feature/login`, the field starts as `login`; otherwise it starts empty.
		final Text name = form.text("&Name: " + current.getFeaturePrefix(), currentName(current.getFeaturePrefix()));
		final Combo mode = form.choice("&How:", "Merge", "Rebase", "Squash");
		final Text message = form.text("Commit &message:", "");
		final Button delete = form.check("&Delete the feature branch", true);
		final Button updateRemote = form.check("&Sync develop with the remote and delete the remote feature branch", false);
		if (!form.open()) {
			return;
		}
		final String featureName = name.getText().trim();
		// Relies on `FinishMode.values()` being in the same order as Merge, Rebase, Squash.
		// `getSelectionIndex` returns -1 when nothing is selected, and `Math.max` maps that to the
		// first mode.
		final FinishMode finishMode = FinishMode.values()[Math.max(0, mode.getSelectionIndex())];
		final String commitMessage = Strings.emptyToNull(message.getText().trim());
		final boolean deleteBranch = delete.getSelection();
		final boolean sync = updateRemote.getSelection();
		// The branch is rebuilt from the settings read inside the run plus the entered name, e.g.
		// `feature/` + `login`.
		run("Finish Feature", (flow, context, config, sink) ->
				flow.finishFeature(Ref.branch(config.getFeaturePrefix() + featureName), commitMessage, finishMode, deleteBranch, sync, SyncOptions.STRICT,
				                   ProgressMonitor.NONE, sink));
	}

	private void rebaseFeature() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Rebase Feature");
		final Text name = form.text("&Name: " + current.getFeaturePrefix(), currentName(current.getFeaturePrefix()));
		// Checked means rebase onto develop; unchecked means merge develop into the feature.
		final Button rebase = form.check("&Rebase onto develop (otherwise merge develop into the feature)", true);
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String featureName = name.getText().trim();
		final boolean doRebase = rebase.getSelection();
		final boolean doFetch = fetch.getSelection();
		// The callback receives the base branch when it was rewritten and calls `ask`, which holds
		// the operation's thread until the user answers Yes or No.
		run("Rebase Feature", (flow, context, config, sink) ->
				flow.rebaseFeature(Ref.branch(config.getFeaturePrefix() + featureName), doFetch, doRebase, SyncOptions.STRICT,
				                   base -> ask("Git-Flow: Rebase Feature", "'" + base.getName() + "' has been rewritten since the feature started.",
				                               "Rebase only the feature's own commits, from where '" + base.getName() + "' was then?"),
				                   null, ProgressMonitor.NONE, sink, null));
	}

	private void startRelease() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Start Release");
		final Text name = form.text("&Version: " + current.getReleasePrefix(), "");
		final Text base = form.text("&Base branch:", current.getDevelopBranch().getName());
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String releaseName = name.getText().trim();
		final String baseName = base.getText().trim();
		final boolean doFetch = fetch.getSelection();
		// The base is entered as a branch name and wrapped with `Ref.branch`, unlike the support
		// item, which also accepts a commit.
		run("Start Release", (flow, context, config, sink) ->
				flow.startRelease(releaseName, Ref.branch(baseName), doFetch, SyncOptions.STRICT, ProgressMonitor.NONE, sink));
	}

	private void finishRelease() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Finish Release");
		final Text name = form.text("&Version: " + current.getReleasePrefix(), currentName(current.getReleasePrefix()));
		final Text message = form.text("Tag and merge &message:", "");
		final Button tag = form.check("&Tag the release", true);
		final Button delete = form.check("&Delete the release branch", true);
		final Button push = form.check("&Push develop, master and the tag", false);
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String releaseName = name.getText().trim();
		final String text = Strings.emptyToNull(message.getText().trim());
		final boolean createTag = tag.getSelection();
		final boolean deleteBranch = delete.getSelection();
		final boolean doPush = push.getSelection();
		final boolean doFetch = fetch.getSelection();
		// `askOverwriteTag` answers through `ask`, so it returns TRUE only when the user picks
		// Yes, and FALSE on No, on closing the dialog, or when the UI call yields nothing.
		run("Finish Release", (flow, context, config, sink) ->
				flow.finishRelease(Ref.branch(config.getReleasePrefix() + releaseName), doFetch, createTag, null, deleteBranch, doPush, text, SyncOptions.STRICT,
				                   GitFlowMenu::askOverwriteTag, ProgressMonitor.NONE, sink));
	}

	private void startHotfix() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Start Hotfix");
		final Text name = form.text("&Version: " + current.getHotfixPrefix(), "");
		final Text base = form.text("&Base branch:", current.getMasterBranch().getName());
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String hotfixName = name.getText().trim();
		final String baseName = base.getText().trim();
		final boolean doFetch = fetch.getSelection();
		// The hotfix base defaults to the master branch, where the feature and release bases
		// default to develop.
		run("Start Hotfix", (flow, context, config, sink) ->
				flow.startHotfix(hotfixName, Ref.branch(baseName), doFetch, SyncOptions.STRICT, ProgressMonitor.NONE, sink));
	}

	private void finishHotfix() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Finish Hotfix");
		final Text name = form.text("&Version: " + current.getHotfixPrefix(), currentName(current.getHotfixPrefix()));
		final Text message = form.text("Tag and merge &message:", "");
		final Button tag = form.check("&Tag the hotfix", true);
		final Button develop = form.check("Merge into d&evelop", true);
		final Button delete = form.check("&Delete the hotfix branch", true);
		final Button push = form.check("&Push develop, master and the tag", false);
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String hotfixName = name.getText().trim();
		final String text = Strings.emptyToNull(message.getText().trim());
		final boolean createTag = tag.getSelection();
		final boolean toDevelop = develop.getSelection();
		final boolean deleteBranch = delete.getSelection();
		final boolean doPush = push.getSelection();
		final boolean doFetch = fetch.getSelection();
		run("Finish Hotfix", (flow, context, config, sink) ->
				flow.finishHotfix(Ref.branch(config.getHotfixPrefix() + hotfixName), doFetch, createTag, null, deleteBranch, doPush, toDevelop, text,
				                  SyncOptions.STRICT, GitFlowMenu::askOverwriteTag, ProgressMonitor.NONE, sink));
	}

	private void startSupport() {
		final GitFlowConfig current = readConfig();
		if (current == null) {
			return;
		}
		final Form form = new Form(host, "Git-Flow: Start Support");
		final Text name = form.text("&Name: " + current.getSupportPrefix(), "");
		// The label names the configured master branch; the text may be a branch or any revision,
		// and it is resolved only when the operation runs.
		final Text base = form.text("&Base (a commit on " + current.getMasterBranch().getName() + "):", current.getMasterBranch().getName());
		final Button fetch = form.check("&Fetch first", false);
		if (!form.open()) {
			return;
		}
		final String supportName = name.getText().trim();
		final String baseName = base.getText().trim();
		final boolean doFetch = fetch.getSelection();
		// `revision` runs inside the operation against the run's own repository, so a base that
		// does not resolve ends in the error dialog.
		run("Start Support", (flow, context, config, sink) ->
				flow.startSupport(supportName, revision(context, baseName), doFetch, ProgressMonitor.NONE, sink));
	}

	// MARK: running

	/**
	 * The local branch of that name if there is one, else the commit the revision stands for.
	 */
	@NotNull
	private static ShaNames revision(@NotNull ViewContext context, @NotNull String revision) throws StreamException {
		try {
			// A local branch with this name wins. For example, `master` yields the branch itself
			// even when a tag of the same name also exists.
			if (context.getRepository().exactRef(Ref.branch(revision).getFullName()) != null) {
				return Ref.branch(revision);
			}
			// Anything else is peeled with `^{commit}`, so a tag name or an abbreviated ID
			// resolves to the commit it points to.
			final ObjectId id = context.getRepository().resolve(revision + "^{commit}");
			// `resolve` returns null when nothing matches, and that becomes a message the user
			// sees.
			if (id == null) {
				throw new StreamException("'" + revision + "' is no commit.");
			}
			return Ref.commit(id.name());
		} catch (IOException e) {
			// I/O failures are wrapped so callers deal with one exception type.
			throw new StreamException(e);
		}
	}

	/**
	 * Runs the operation on the selected repository with a progress dialog, then shows what it
	 * reported, or why it failed.
	 */
	private void run(@NotNull String title, @NotNull Operation operation) {
		// Checked again at run time; if the selection no longer names a repository, nothing runs
		// and nothing is shown.
		final File directory = getRepositoryDirectory();
		if (directory == null) {
			return;
		}
		Dialog.run((monitor, dialog) -> {
			// Messages are collected per run; they are joined with newlines into the final
			// dialog's detail on success and on failure alike, so partial progress stays visible.
			final List<String> messages = new ArrayList<>();
			final MessageSink sink = message -> messages.add(message);
			// The repository lives only for the operation and is closed before the result function
			// is shown; that function captures only strings and the exception.
			try (Repository repository = RepositoryContext.openRepository(directory, FS.DETECTED)) {
				final ViewContext context = new ViewContext(repository);
				// The settings are read again here instead of reusing the form's copy, and this
				// fresh copy is what the operation receives.
				final GitFlowConfig config = GitFlowConfig.read(context);
				operation.run(new GitFlowOperations(config, new BranchOperations(context)), context, config, sink);
				return host -> MessageDialogs.showInfo("gitflow.done", "Git-Flow: " + title, title + " is done.", String.join("\n", messages), true, host);
			} catch (StreamException e) {
				// A hint goes before the messages with a blank line between: hint `Commit first`
				// and messages `a`, `b` give `Commit first`, a blank line, then `a` and `b`.
				final String hint = e.getHint();
				final String detail = (hint != null ? hint + "\n\n" : "") + String.join("\n", messages);
				return host -> MessageDialogs.showError("gitflow.failed", "Git-Flow: " + title, describe(e), detail, true, host);
			} catch (IOException | RuntimeException e) {
				// Other I/O and runtime failures are reported the same way, but without a hint.
				return host -> MessageDialogs.showError("gitflow.failed", "Git-Flow: " + title, describe(e), String.join("\n", messages), true, host);
			}
		}, EXECUTOR, ProgressSettings.defaults(), false, true, host);
	}

	@NotNull
	private static String describe(@NotNull Exception e) {
		// Falls back to the simple class name when the message is missing, e.g. a bare
		// `NullPointerException` shows as `NullPointerException`.
		return Strings.isNullOrEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
	}

	/**
	 * The directory of the selected repository, null if none is selected or it is no Git
	 * repository on this computer.
	 */
	@Nullable
	private File getRepositoryDirectory() {
		final ToolRequest request = source.getToolRequest();
		if (request == null) {
			return null;
		}
		// The directory comes from the request's repository and counts only if `isRepositoryDir`
		// accepts it.
		final File directory = request.getRepository().getDirectory();
		return RepositoryContext.isRepositoryDir(directory, FS.DETECTED) ? directory : null;
	}

	/**
	 * The selected repository's Git-Flow settings; null (after telling the user) if they can't
	 * be read.
	 */
	@Nullable
	private GitFlowConfig readConfig() {
		final File directory = getRepositoryDirectory();
		if (directory == null) {
			return null;
		}
		// A short-lived repository is opened just to read the settings for the form; the operation
		// later opens its own.
		try (Repository repository = RepositoryContext.openRepository(directory, FS.DETECTED)) {
			return GitFlowConfig.read(new ViewContext(repository));
		} catch (IOException | StreamException e) {
			// Shown over the current host with no detail text.
			MessageDialogs.showError("gitflow.failed", "Git-Flow", describe(e), null, false, host);
			return null;
		}
	}

	/**
	 * The name after the prefix of the current branch, empty if it has not that prefix.
	 */
	@NotNull
	private String currentName(@NotNull String prefix) {
		final File directory = getRepositoryDirectory();
		if (directory == null) {
			return "";
		}
		try (Repository repository = RepositoryContext.openRepository(directory, FS.DETECTED)) {
			final Ref current = new ViewContext(repository).getCurrentBranch();
			// Strips the prefix by length: prefix `release/` and branch `release/1.2` give `1.2`.
			// With no current branch or another prefix, the result is empty.
			return current != null && current.getName().startsWith(prefix) ? current.getName().substring(prefix.length()) : "";
		} catch (IOException | StreamException | RuntimeException e) {
			return "";
		}
	}

	@Nullable
	private static Boolean askOverwriteTag(@NotNull Ref tag) {
		return ask("Git-Flow", "Tag '" + tag.getName() + "' exists already.", "Move it to the finished branch?");
	}

	/**
	 * Asks the user on the UI thread and waits for the answer; from any thread.
	 */
	private static boolean ask(@NotNull String title, @NotNull String question, @NotNull String description) {
		// The dialog is built and shown on the UI thread, and this call waits for the lambda's
		// result, so it may be called from the operation's thread.
		final Boolean answer = UiThread.syncCall(() -> {
			// A one-element array serves as a holder the handler can write to; -1 means no answer
			// yet.
			final int[] option = {-1};
			new ConfirmDialog(DialogKind.WARNING, "gitflow.question", title, question, description, "Yes", "No", true,
			                  UiThread.getInstance().getDialogHost()).show(new OptionHandler() {
				@Override
				public void handleOption(int chosen) {
					option[0] = chosen;
				}
			});
			final Display display = Display.getCurrent();
			// A nested event loop runs until the handler sets the option or the display is
			// disposed; in the latter case the option stays -1 and the answer is No.
			while (option[0] == -1 && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// Only `SWT.OK` counts as Yes; any other chosen value is No.
			return option[0] == SWT.OK;
		}, null);
		// If the UI call returns null, the answer is No.
		return Boolean.TRUE.equals(answer);
	}

	/**
	 * A modal dialog that asks for an operation's input: texts, a choice and check boxes.
	 */
	private static final class Form {
		@NotNull
		private final Shell shell;
		/**
		 * Set only by the OK button; it stays false on Cancel or on closing the window.
		 */
		private boolean ok;

		Form(@NotNull DialogHost host, @NotNull String title) {
			final Shell parent = host.getShell();
			final int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
			// Parented to the host's shell when there is one, otherwise a top-level shell on the
			// current display; `Display.getCurrent` is null off the UI thread, so a form must be
			// built on it.
			shell = parent != null ? new Shell(parent, style) : new Shell(Display.getCurrent(), style);
			shell.setText(title);
			final GridLayout layout = new GridLayout(2, false);
			// Margins are three theme spacing units scaled for DPI, e.g. spacing 4 and factor 2
			// give 24 pixels.
			layout.marginWidth = layout.marginHeight = 3 * Theme.get().getSpacing() * DpiScale.getScaleFactor(shell);
			shell.setLayout(layout);
		}

		@NotNull
		Text text(@NotNull String label, @NotNull String value) {
			// Each text adds a label and a field, filling one row of the two-column grid.
			new Label(shell, SWT.NONE).setText(label);
			final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE);
			text.setText(value);
			final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// 260 pixels before scaling, so the fields keep a usable width when their starting
			// value is empty.
			data.widthHint = 260 * DpiScale.getScaleFactor(shell);
			text.setLayoutData(data);
			return text;
		}

		@NotNull
		Combo choice(@NotNull String label, @NotNull String... options) {
			new Label(shell, SWT.NONE).setText(label);
			final Combo combo = new Combo(shell, SWT.READ_ONLY | SWT.DROP_DOWN);
			combo.setItems(options);
			// The first option is the preselected default.
			combo.select(0);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			return combo;
		}

		@NotNull
		Button check(@NotNull String label, boolean selected) {
			final Button button = new Button(shell, SWT.CHECK);
			button.setText(label);
			button.setSelection(selected);
			// A check box spans both columns, so it sits on a row of its own.
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return button;
		}

		/**
		 * Shows the dialog and waits until it is closed; the fields may be read afterwards.
		 *
		 * @return whether it was confirmed with OK
		 */
		boolean open() {
			// The buttons are added here, after all fields, so `open` must be called once and only
			// after every field has been added.
			final Composite buttons = new Composite(shell, SWT.NONE);
			buttons.setLayout(new GridLayout(2, true));
			buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
			final Button okButton = button(buttons, "OK");
			final Button cancel = button(buttons, "Cancel");
			okButton.addListener(SWT.Selection, event -> {
				ok = true;
				shell.setVisible(false);
			});
			cancel.addListener(SWT.Selection, event -> shell.setVisible(false));
			// Closing the window is turned into hiding it, so the shell survives until the caller
			// has read the fields; `ok` stays false.
			shell.addListener(SWT.Close, event -> {
				event.doit = false;
				shell.setVisible(false);
			});
			shell.setDefaultButton(okButton);
			shell.pack();
			final Shell parent = (Shell) shell.getParent();
			if (parent != null) {
				// Centred horizontally and placed a third of the way down the parent: a parent 800
				// wide and a form 300 wide give an x offset of 250. `Math.max` keeps a larger form
				// from starting left of or above the parent.
				shell.setLocation(parent.getBounds().x + Math.max(0, (parent.getBounds().width - shell.getSize().x) / 2),
				                  parent.getBounds().y + Math.max(0, (parent.getBounds().height - shell.getSize().y) / 3));
			}
			shell.open();
			final Display display = shell.getDisplay();
			// A modal loop runs until OK, Cancel or Close hides the shell.
			while (shell.isVisible() && !display.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// the caller reads the fields first: the shell goes once it is done
			display.asyncExec(shell::dispose);
			// The value is read here, before the queued dispose runs.
			return ok;
		}

		@NotNull
		private static Button button(@NotNull Composite parent, @NotNull String text) {
			final Button button = new Button(parent, SWT.PUSH);
			button.setText(text);
			final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// Each button is at least 80 scaled pixels wide, or its natural width if that is
			// larger.
			data.widthHint = Math.max(80 * DpiScale.getScaleFactor(button), button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			button.setLayoutData(data);
			return button;
		}
	}
}
