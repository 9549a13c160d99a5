package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a status scan knows of one work-tree item.
 */
public interface FileInfo {
    @NotNull
    FileType getType();

    boolean exists();

    /**
     * The item on disk, or null when it does not exist.
     */
    @Nullable
    Path getPath();

    long getSize();

    long getLastModified();

    boolean isExecutable();

    /**
     * The target of a symbolic link, else null.
     */
    @Nullable
    String getLinkTarget();
}
