package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message dialogs with an OK button only: information and errors, shown over a dialog host.
 */
public final class MessageDialogs {
    private MessageDialogs() {
    }

    /**
     * @param id   identifies the dialog (its translation key)
     * @param wait whether the call returns only once the dialog is closed (it keeps the UI's
     *             events going meanwhile); otherwise it returns at once
     */
    public static void showInfo(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String detail, boolean wait,
                                @NotNull DialogHost parent) {
        show(DialogKind.INFORMATION, id, title, message, detail, wait, parent);
    }

    /**
     * Like {@link #showInfo}, with the error icon.
     */
    public static void showError(@NotNull String id, @NotNull String title, @NotNull String message, @Nullable String detail, boolean wait,
                                 @NotNull DialogHost parent) {
        show(DialogKind.ERROR, id, title, message, detail, wait, parent);
    }

    private static void show(@NotNull DialogKind kind, @NotNull String id, @NotNull String title, @NotNull String message, @Nullable String detail,
                             boolean wait, @NotNull DialogHost parent) {
        UiThread.checkThread();
        final boolean[] closed = {false};
        new ConfirmDialog(kind, id, title, message, Strings.emptyToNull(detail), "OK", "Cancel", false, parent).show(new OptionHandler() {
            @Override
            public void handleOption(int option) {
                closed[0] = true;
            }
        });
        if (wait) {
            final Display display = Display.getCurrent();
            while (!closed[0] && !display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }
}
