/*
 * Builds a modal two-column dialog with a text field per executable, filled from the preferences,
 * and runs its own event loop until the dialog closes. OK writes both fields back to the
 * preferences, fires one settings.preferences event naming both keys, and closes; Cancel closes
 * without writing.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Opens the Settings dialog: the git and Mercurial executables the program runs, kept in the
 * {@link Preferences}.
 */
public final class SettingsAction extends Item {
	private final DialogHost dialogHost;

	public SettingsAction(@NotNull DialogHost dialogHost) {
		this.dialogHost = dialogHost;
	}

	@Override
	protected void perform() {
		final Preferences preferences = new Preferences(AbstractAppDelegate.getCurrent().getConfiguration());
		final Shell dialog = new Shell(dialogHost.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		dialog.setText("Settings");
		dialog.setLayout(new GridLayout(2, false));
		final Text git = addField(dialog, "Git executable:", preferences.get(Preferences.GIT_EXECUTABLE));
		final Text hg = addField(dialog, "Mercurial executable:", preferences.get(Preferences.HG_EXECUTABLE));
		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button cancel = new Button(dialog, SWT.PUSH);
		cancel.setText("Cancel");
		// Both values are written before the event fires, so listeners read the new paths.
		ok.addListener(SWT.Selection, event -> {
			preferences.set(Preferences.GIT_EXECUTABLE, git.getText());
			preferences.set(Preferences.HG_EXECUTABLE, hg.getText());
			EventHub.get().fire("settings.preferences", Set.of(Preferences.GIT_EXECUTABLE, Preferences.HG_EXECUTABLE));
			dialog.close();
		});
		cancel.addListener(SWT.Selection, event -> dialog.close());
		dialog.setDefaultButton(ok);
		dialog.pack();
		// Keeps the packed height but widens the dialog to at least 500 pixels, e.g. a packed
		// width of 320 becomes 500.
		dialog.setSize(Math.max(dialog.getSize().x, 500), dialog.getSize().y);
		dialog.open();
		final Display display = dialog.getDisplay();
		// Blocks perform until the dialog is disposed, dispatching events meanwhile, so the dialog
		// behaves modally for the caller.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	@NotNull
	private static Text addField(@NotNull Shell dialog, @NotNull String label, String value) {
		new Label(dialog, SWT.NONE).setText(label);
		final Text text = new Text(dialog, SWT.BORDER);
		// A preference with no value shows as an empty field.
		text.setText(value != null ? value : "");
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}
}
