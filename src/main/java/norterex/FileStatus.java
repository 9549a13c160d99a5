/*
 * Immutable record of one file from a status scan, holding its two paths, whether it exists, its
 * index data, its scan state, its lock status, whether it is lockable, its size and its
 * modification time, all exactly as passed in. Nothing is derived after construction, and the
 * getters return the two paths, the index data and the state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of one scanned file: its index path, the path it was found under, its index data
 * (null when untracked) and its work-tree state.
 */
public final class FileStatus {
    private final RepoPath path;
    private final RepoPath resolvedPath;
    private final boolean exists;
    private final boolean hasMissingEntries;
    private final IndexInfo indexInfo;
    private final FileState fileState;
    private final LockStatus lockStatus;
    private final boolean lockable;
    private final long size;
    private final long lastModified;

    /**
     * Every argument is stored as given and nothing is validated, so keeping indexInfo, fileState
     * and exists consistent with each other is up to the caller.
     */
    public FileStatus(@NotNull final RepoPath path, @NotNull final RepoPath resolvedPath, final boolean exists, final boolean hasMissingEntries,
                      @Nullable final IndexInfo indexInfo, @NotNull final FileState fileState, @NotNull final LockStatus lockStatus,
                      final boolean lockable, final long size, final long lastModified) {
        this.path = path;
        this.resolvedPath = resolvedPath;
        this.exists = exists;
        this.hasMissingEntries = hasMissingEntries;
        this.indexInfo = indexInfo;
        this.fileState = fileState;
        this.lockStatus = lockStatus;
        this.lockable = lockable;
        this.size = size;
        this.lastModified = lastModified;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getResolvedPath() {
        return resolvedPath;
    }

    @Nullable
    public IndexInfo getIndexInfo() {
        return indexInfo;
    }

    @NotNull
    public FileState getFileState() {
        return fileState;
    }
}
