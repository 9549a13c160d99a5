package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told by {@link ProcessHelper} about the program it started; the base handler does nothing.
 */
public class ProcessHandler {
    /**
     * Called right after the program started, e.g. to keep it for stopping it.
     */
    public void started(@NotNull Process process) {
    }
}
