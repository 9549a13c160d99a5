/*
 * Shows a repository chooser dialog, but only while the main window has no repository, the startup
 * setting asks for it and the window's shell is alive. It lists the recent repositories that are
 * not hidden. Open hands the selected ones to the opener. Add Repository lets the user pick a
 * directory, gets its entry from the repository list and opens it. Both close the dialog before
 * opening.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The repository chooser for a main window that shows no repository: lists the known repositories
 * to open one of them, or lets the user pick a repository's directory.
 */
final class RepositoryChooserTask implements Runnable {
	private final RepositoryOpener opener;
	private final RepositoryList repositories;
	private final MainFrame frame;
	private final StartupSettings settings;

	RepositoryChooserTask(@NotNull RepositoryOpener opener, @NotNull RepositoryList repositories, @NotNull MainFrame frame,
						  @NotNull StartupSettings settings) {
		this.opener = opener;
		this.repositories = repositories;
		this.frame = frame;
		this.settings = settings;
	}

	@Override
	public void run() {
		// The dialog is a child of the frame's shell, so nothing is built once that shell is
		// disposed.
		if (!frame.getRepositories().isEmpty() || !settings.isShowRepositoryChooser() || frame.getShell().isDisposed()) {
			return;
		}
		// Hidden entries are skipped here, so a row index of the widget list below is an index
		// into this list, not into getRecent().
		final java.util.List<RepositoryEntry> known = new ArrayList<>();
		for (RepositoryEntry repository : repositories.getRecent()) {
			if (!repository.isHidden()) {
				known.add(repository);
			}
		}

		final Shell dialog = new Shell(frame.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		dialog.setText("Repositories");
		// Three columns hold the three buttons in one row; the label and the list span all three.
		dialog.setLayout(new GridLayout(3, false));
		final Label label = new Label(dialog, SWT.WRAP);
		label.setText(known.isEmpty() ? "No repository is known yet. Add the directory of one." : "Choose the repositories to open:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		final List list = new List(dialog, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		for (RepositoryEntry repository : known) {
			list.add(repository.getName() + "  (" + repository.getDirectory() + ")");
		}
		final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		listData.heightHint = 150;
		listData.widthHint = 450;
		list.setLayoutData(listData);

		final Button open = new Button(dialog, SWT.PUSH);
		open.setText("Open");
		open.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button add = new Button(dialog, SWT.PUSH);
		add.setText("Add Repository...");
		final Button close = new Button(dialog, SWT.PUSH);
		close.setText("Close");

		open.addListener(SWT.Selection, event -> {
			final Set<RepositoryEntry> chosen = new LinkedHashSet<>();
			for (int index : list.getSelectionIndices()) {
				chosen.add(known.get(index));
			}
			// With nothing selected, Open leaves the dialog up; the LinkedHashSet keeps the rows'
			// order.
			if (!chosen.isEmpty()) {
				dialog.dispose();
				opener.openRepositories(chosen, frame, null, false, false);
			}
		});
		add.addListener(SWT.Selection, event -> {
			final DirectoryDialog directoryDialog = new DirectoryDialog(dialog);
			directoryDialog.setText("Add Repository");
			final String path = directoryDialog.open();
			// A null path means the directory dialog was cancelled, and the chooser stays open.
			if (path != null) {
				final RepositoryEntry repository = repositories.getOrCreate(new File(path), false, frame.getOwnerWindow());
				dialog.dispose();
				opener.openRepositories(Set.of(repository), frame, null, false, false);
			}
		});
		close.addListener(SWT.Selection, event -> dialog.dispose());
		// Pressing Enter triggers Open.
		dialog.setDefaultButton(open);
		dialog.pack();
		dialog.open();
	}
}
