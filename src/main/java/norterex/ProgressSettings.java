package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a progress dialog ({@link Dialog#run}) shows while its work runs.
 */
public final class ProgressSettings {
    @NotNull
    private final String title;
    @NotNull
    private final String message;

    private ProgressSettings(@NotNull String title, @NotNull String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * The program's name as title and a plain "please wait".
     */
    @NotNull
    public static ProgressSettings defaults() {
        return new ProgressSettings(AbstractAppDelegate.APP_NAME, "Please wait...");
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public String getMessage() {
        return message;
    }
}
