package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles a file of the Files view that no external tool is offered for, e.g. by showing its
 * changes.
 */
public interface ActionHandler {
    void handle(@NotNull FocusedFile file);
}
