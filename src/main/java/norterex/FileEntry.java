/*
 * Holds the stat data a status scan captured for one item on disk in final fields and returns it
 * unchanged through the FileInfo getters, so later readers see the values as of the scan without
 * touching the disk again. Because an entry is only built for an item that was found, its
 * existence is fixed rather than looked up.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or symbolic link found on disk by a status scan, with its stat data.
 */
public final class FileEntry implements FileInfo {
    /**
     * The path inside the repository, used for display; the path field below is the item's
     * location on disk.
     */
    private final RepoPath repoPath;
    private final Path path;
    private final FileType type;
    private final long size;
    private final long lastModified;
    private final long creationTime;
    private final String linkTarget;
    private final boolean executable;

    public FileEntry(@NotNull final RepoPath repoPath, @NotNull final Path path, @NotNull final FileType type, final long size,
                     final long lastModified, final long creationTime, @Nullable final String linkTarget, final boolean executable) {
        this.repoPath = repoPath;
        this.path = path;
        this.type = type;
        this.size = size;
        this.lastModified = lastModified;
        this.creationTime = creationTime;
        this.linkTarget = linkTarget;
        this.executable = executable;
    }

    @NotNull
    @Override
    public FileType getType() {
        return type;
    }

    @Override
    public boolean exists() {
        // Always true here: this type stands for an item the scan found, so getPath never answers
        // null as FileInfo allows.
        return true;
    }

    @NotNull
    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public boolean isExecutable() {
        return executable;
    }

    @Nullable
    @Override
    public String getLinkTarget() {
        return linkTarget;
    }

    @Override
    public String toString() {
        // Uses the repository path, not the disk path, followed by the type and size in
        // parentheses.
        return repoPath + " (" + type + ", " + size + " bytes)";
    }
}
