package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a dialog on demand; each subclass says which dialog, with its texts and host.
 */
public abstract class DialogFactory {
    /**
     * @return a new dialog, not shown yet
     */
    @NotNull
    protected abstract DialogPage buildDialog();
}
