package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * The user's standard directories as the XDG base directory rules define them.
 */
public final class AppDirectories {
    private AppDirectories() {
    }

    /**
     * @return $XDG_DATA_HOME if it is an absolute path, else ~/.local/share (the home as the
     * user.home system property names it now)
     */
    @NotNull
    public static Path getDataDirectory() {
        final String dataHome = System.getenv("XDG_DATA_HOME");
        if (dataHome != null && Paths.get(dataHome).isAbsolute()) {
            return Paths.get(dataHome);
        }
        return Paths.get(System.getProperty("user.home"), ".local", "share");
    }
}
