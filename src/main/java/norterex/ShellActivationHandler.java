package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Told by {@link UiThread#addShellActivationListener} whenever the application's active shell
 * changes; a null shell means no shell of the application was (or is) active.
 */
public interface ShellActivationHandler {
    void shellActivationChanged(@Nullable Shell oldFocus, @Nullable Shell newFocus);
}
