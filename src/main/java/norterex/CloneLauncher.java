package norterex;

import java.io.File;
import java.util.Collections;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.EmptyProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones a repository from a URL given from outside: asks for the directory to clone into, clones
 * with JGit behind a progress dialog and shows the clone in the main window.
 */
public final class CloneLauncher {
	static final Logger LOG = LoggerFactory.getLogger("norterex.clone");

	private final RepositoryList repositories;
	private final BackgroundExecutor executor;

	public CloneLauncher(@NotNull RepositoryList repositories, @NotNull BackgroundExecutor executor) {
		this.repositories = repositories;
		this.executor = executor;
	}

	/**
	 * Starts the clone and returns; on the UI thread.
	 *
	 * @param url       what to clone: a URL JGit understands, e.g. git://, https:// or file://, or a
	 *                  local path
	 * @param frame     the window that shows the clone once it is done
	 * @param directory where to clone into; null to ask the user
	 */
	public void launch(@NotNull String url, @NotNull MainFrame frame, @Nullable File directory, @NotNull DialogHost owner) {
		UiThread.checkThread();
		if (directory != null) {
			clone(url, directory, frame, owner);
			return;
		}

		final Shell parent = owner.getShell();
		final int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE;
		final Shell dialog = parent != null ? new Shell(parent, style) : new Shell(Display.getCurrent(), style);
		dialog.setText("Clone");
		dialog.setLayout(new GridLayout(2, false));
		new Label(dialog, SWT.NONE).setText("Repository URL:");
		final Label urlLabel = new Label(dialog, SWT.NONE);
		urlLabel.setText(url);
		new Label(dialog, SWT.NONE).setText("Into directory:");
		final Text target = new Text(dialog, SWT.BORDER);
		target.setText(new File(Settings.USER_HOME, getName(url)).getPath());
		target.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Label error = new Label(dialog, SWT.WRAP);
		error.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("Clone");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			final File into = new File(target.getText().trim()).getAbsoluteFile();
			final String[] content = into.list();
			if (target.getText().trim().isEmpty() || into.isFile() || content != null && content.length > 0) {
				error.setText("Choose a directory that is empty or does not exist yet.");
				dialog.layout(true, true);
				return;
			}
			dialog.dispose();
			clone(url, into, frame, owner);
		});
		cancel.addListener(SWT.Selection, event -> dialog.dispose());
		dialog.setDefaultButton(ok);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getSize().x, 600), dialog.getSize().y);
		dialog.open();
	}

	private void clone(@NotNull String url, @NotNull File directory, @NotNull MainFrame frame, @NotNull DialogHost owner) {
		final ProgressSettings progress = ProgressSettings.defaults();
		Dialog.run((monitor, host) -> {
			try {
				Git.cloneRepository().setURI(url).setDirectory(directory).setProgressMonitor(new EmptyProgressMonitor() {
					@Override
					public boolean isCancelled() {
						return monitor.isCancelled();
					}
				}).call().close();
			} catch (Exception e) {
				LOG.warn("Cloning " + url + " failed", e);
				return dialogHost -> MessageDialogs.showError("sgCloneFailed", "Clone", "Cloning " + url + " failed.", e.getMessage(), false, owner);
			}
			return dialogHost -> {
				frame.addRepositories(Collections.singleton(repositories.getOrCreate(directory, false, null)), true);
				frame.toFront();
			};
		}, executor, progress, true, false, owner);
	}

	/**
	 * The repository's name in the URL, without ".git": the directory the clone goes to by default.
	 */
	@NotNull
	static String getName(@NotNull String url) {
		String name = url;
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
		if (name.endsWith(".git")) {
			name = name.substring(0, name.length() - ".git".length());
		}
		return name.isEmpty() ? "repository" : name;
	}
}
