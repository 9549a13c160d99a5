package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One run of the program, with the directories it keeps its settings in.
 */
public final class Session {
    private final AppPaths paths;

    public Session(@NotNull final AppPaths paths) {
        this.paths = paths;
    }

    @NotNull
    public AppPaths getPaths() {
        return paths;
    }
}
