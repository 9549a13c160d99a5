package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log the Files view belongs to, as its listeners see it: the host of the dialogs they open.
 */
public interface LogPanel {
    @NotNull
    DialogHost getHost();
}
