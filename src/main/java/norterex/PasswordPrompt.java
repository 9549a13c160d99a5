/*
 * Shows a modal master-password dialog over the owner's window and returns at once. OK hands the
 * typed characters to the answer consumer; any other close schedules the cancel action. The retry
 * flag makes a later call on the same prompt say that the password was wrong.
 */
package norterex;

import java.util.function.Consumer;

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
 * Asks the user for the master password in a modal dialog over a window.
 */
public final class PasswordPrompt {
	private final DialogHost owner;
	private boolean retry;

	private PasswordPrompt(@NotNull DialogHost owner) {
		this.owner = owner;
	}

	@NotNull
	public static PasswordPrompt create(@NotNull DialogHost owner) {
		return new PasswordPrompt(owner);
	}

	/**
	 * Opens the dialog and returns; the password goes to answer, or cancel runs. After the first
	 * answer the dialog tells that the password was wrong.
	 */
	public void ask(@NotNull Consumer<char[]> answer, @NotNull Runnable cancel) {
		UiThread.checkThread();
		final Shell parent = owner.getShell();
		final int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		// When the owner has no shell, the dialog opens on its own on the current display.
		final Shell dialog = parent != null ? new Shell(parent, style) : new Shell(Display.getCurrent(), style);
		dialog.setText("Master Password");
		dialog.setLayout(new GridLayout(2, false));
		final Label message = new Label(dialog, SWT.WRAP);
		message.setText(retry ? "The master password was wrong. Enter it again:" : "Enter the master password for the saved passwords:");
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Text text = new Text(dialog, SWT.BORDER | SWT.PASSWORD);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		final Button ok = new Button(dialog, SWT.PUSH);
		ok.setText("OK");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		final Button cancelButton = new Button(dialog, SWT.PUSH);
		cancelButton.setText("Cancel");
		// A one-element array that both listeners can change; the dispose listener reads it to
		// tell OK apart from Cancel or closing the window.
		final boolean[] answered = {false};
		ok.addListener(SWT.Selection, event -> {
			answered[0] = true;
			retry = true;
			final char[] password = text.getText().toCharArray();
			// Disposing fires the dispose listener while answered is already true, so cancel is
			// not scheduled; the text was read before disposal, while the widget still existed.
			dialog.dispose();
			answer.accept(password);
		});
		cancelButton.addListener(SWT.Selection, event -> dialog.dispose());
		dialog.addListener(SWT.Dispose, event -> {
			if (!answered[0]) {
				// Runs cancel later through asyncExec, not while the dialog is still being
				// disposed.
				UiThread.asyncExec(cancel);
			}
		});
		dialog.setDefaultButton(ok);
		dialog.pack();
		// Keeps the packed height but makes the dialog at least 400 pixels wide.
		dialog.setSize(Math.max(dialog.getSize().x, 400), dialog.getSize().y);
		dialog.open();
	}
}
