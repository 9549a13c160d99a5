package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository the program works on, known by its root directory (the work tree, as the windows
 * register it).
 */
public class RepositoryRoot {
    @NotNull
    private final File directory;

    public RepositoryRoot(@NotNull File directory) {
        this.directory = directory;
    }

    @NotNull
    public File getDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return directory.getPath();
    }
}
