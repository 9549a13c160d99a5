package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives what a status scan finds, and can stop it.
 */
public interface StatusReport extends CancelCheck {
    void reportFile(@NotNull FileStatus status);

    void reportDirectory(@NotNull DirectoryDecision decision, @NotNull DirectoryAction action);

    void reportSubmodule(@NotNull SubmoduleStatus status);
}
