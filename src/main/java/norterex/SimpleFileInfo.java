/*
 * Describes an index path that has nothing on disk: all queries answer as if no file were there,
 * with no disk path, zero size and time, not executable and no link target, and only the type it
 * was made with is kept.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An index entry's path that has nothing on disk.
 */
public final class SimpleFileInfo implements FileInfo {
    private final RepoPath path;
    private final FileType type;

    public SimpleFileInfo(@NotNull final RepoPath path, @NotNull final FileType type) {
        this.path = path;
        this.type = type;
    }

    @NotNull
    @Override
    public FileType getType() {
        return type;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Nullable
    @Override
    public Path getPath() {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long getLastModified() {
        return 0;
    }

    @Override
    public boolean isExecutable() {
        return false;
    }

    @Nullable
    @Override
    public String getLinkTarget() {
        return null;
    }

    @Override
    public String toString() {
        // The path is used only here, with a tag marking it missing.
        return path + " (missing)";
    }
}
