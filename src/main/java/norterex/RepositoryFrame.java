package norterex;

import org.eclipse.swt.widgets.Shell;

/**
 * A window that shows repositories, as the {@link BackgroundTaskManager} follows it to tell
 * whether it is in use: the main window implements it.
 */
public interface RepositoryFrame {
    Shell getShell();

    boolean isDisposed();

    boolean isMinimized();
}
