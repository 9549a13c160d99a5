package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The strongest objection to exiting found among the open windows, and the window raising it.
 */
public final class ExitState {
    @NotNull
    private final ExitLevel level;
    @NotNull
    private final ToolWindow window;

    public ExitState(@NotNull ExitLevel level, @NotNull ToolWindow window) {
        this.level = level;
        this.window = window;
    }

    @NotNull
    public ExitLevel getLevel() {
        return level;
    }

    @NotNull
    public ToolWindow getWindow() {
        return window;
    }
}
