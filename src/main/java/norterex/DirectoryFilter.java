package norterex;

import java.nio.file.Path;

/**
 * Tells a file monitor which directories to leave out, with everything below them.
 */
public interface DirectoryFilter {
    boolean isDirectoryExcluded(Path path);
}
