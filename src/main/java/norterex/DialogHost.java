package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * What dialogs are parented to: the shell of the window that was active when the host was taken
 * (see {@link UiThread#getDialogHost()}), or the then active shell once that one is gone.
 */
public final class DialogHost {
    @Nullable
    private final Shell shell;

    public DialogHost(@Nullable Shell shell) {
        this.shell = shell;
    }

    /**
     * @return the shell to parent a dialog to, null if the application has no usable shell
     */
    @Nullable
    public Shell getShell() {
        if (shell != null && !shell.isDisposed()) {
            return shell;
        }
        final Display display = Display.getCurrent();
        return display != null ? UiThread.activeShell(display) : null;
    }

    @Override
    public String toString() {
        return "DialogHost[" + shell + "]";
    }
}
