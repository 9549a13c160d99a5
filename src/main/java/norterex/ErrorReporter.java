package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the user about a failure in an error message, over the dialog host's window, or on its own
 * while the program has no window yet.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /**
     * Shows the error's message on the UI thread; from any thread.
     *
     * @param wait whether to return only once the user closed the message
     */
    public static void showError(@NotNull Throwable error, boolean wait, @NotNull DialogHost dialogHost) {
        final String message = error.getMessage() != null ? error.getMessage() : error.toString();
        final Runnable show = () -> MessageDialogs.showError("sgErrorReporterError", AbstractAppDelegate.APP_NAME, message, null, wait, dialogHost);
        if (wait) {
            UiThread.syncExec(show);
        } else {
            UiThread.asyncExec(show);
        }
    }
}
