package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Tells the user about a failure in an error message box, parented to the dialog host's window.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /**
     * Shows the error's message on the UI thread; from any thread.
     *
     * @param wait whether to return only once the user closed the message box
     */
    public static void showError(@NotNull Throwable error, boolean wait, @NotNull DialogHost dialogHost) {
        final Runnable show = () -> {
            final Shell shell = dialogHost.getShell();
            if (shell == null) {
                return;
            }
            final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText(AbstractAppDelegate.APP_NAME);
            box.setMessage(error.getMessage() != null ? error.getMessage() : error.toString());
            box.open();
        };
        if (wait) {
            FontRegistry.syncExec(show);
        } else {
            FontRegistry.asyncExec(show);
        }
    }
}
