package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Listens for active SWT {@link Shell} changes across all installed {@link RepositoryFrame}s.
 */
class ShellActivationListener implements ShellActivationHandler {
    ShellActivationListener(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void shellActivationChanged( @Nullable Shell oldFocus, @Nullable Shell newFocus) {
        this.activeShell = null;
        // Walks up the parents to the top-level shell, so a dialog opened from a frame still
        // counts as that frame being active.
        for (Shell shell = newFocus; shell != null; shell = (Shell) shell.getParent()) {
            this.activeShell = shell;
        }

        BackgroundTaskManager.log.trace("top-most active shell: " + this.activeShell);

        // setIdleLevel is unsynchronized and changes frameLevels, so the manager lock is held for
        // the whole loop.
        synchronized (this.manager) {
            for (RepositoryFrame frame : (Set<RepositoryFrame>) this.manager.frameLevels.keySet()) {
                // Disposed frames are skipped and keep their last level until they are
                // unregistered.
                if (!frame.isDisposed()) {
                    this.manager.setIdleLevel(frame, this.getLevelFor( frame ));
                }
            }
        }
    }

    /**
     * @return null if the frame is visible (not minimized), its shell is active and thus it should not be considered idle.
     */
    @Nullable
    final IdleLevel getLevelFor( RepositoryFrame frame) {
        // Minimized takes precedence, so a minimized frame is never reported as merely
        // deactivated.
        if (frame.isMinimized()) {
            return IdleLevel.minimized;
        } else if (this.activeShell != frame.getShell()) {
            return IdleLevel.deactivated;
        } else {
            return null;
        }
    }

    private Shell activeShell;
    final BackgroundTaskManager manager;
}
