/*
 * Base of the Files view's file rows. It stores a row's repository, path, index and work-tree
 * states, rename and submodule version once in the constructor and returns them through
 * StatusEntry's getters, so subclasses only add their own data, as FileDetail adds its commit.
 * Each state, the rename and the version may be null, and the extra flag is always null at this
 * level.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file row of the Files view: its path in a repository and its status against the anchor's
 * base.
 */
public abstract class FileItem implements StatusEntry {
    private final RepositoryRoot repository;
    private final RepoPath path;
    /**
     * Null when the row carries no index state; FileDetail puts its change against the parent
     * commit here.
     */
    @Nullable
    private final ChangeType indexState;
    /**
     * FileDetail leaves this null, so rows built from a commit fill only the index slot.
     */
    @Nullable
    private final WorkingTreeStatus worktreeState;
    /**
     * Set for either side of a rename, and for a copy's target; FileSource builds these with a
     * flag telling source from target.
     */
    @Nullable
    private final RenameInfo rename;
    /**
     * FileSource passes null for this in every row it builds.
     */
    @Nullable
    private final Version submoduleVersion;

    protected FileItem(@NotNull RepositoryRoot repository, @NotNull RepoPath path, @Nullable ChangeType indexState, @Nullable WorkingTreeStatus worktreeState,
                       @Nullable RenameInfo rename, @Nullable Version submoduleVersion) {
        this.repository = repository;
        this.path = path;
        this.indexState = indexState;
        this.worktreeState = worktreeState;
        this.rename = rename;
        this.submoduleVersion = submoduleVersion;
    }

    @NotNull
    public RepositoryRoot getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public RepoPath getPath() {
        return path;
    }

    @Nullable
    @Override
    public ChangeType getIndexState() {
        return indexState;
    }

    @Nullable
    @Override
    public WorkingTreeStatus getWorktreeState() {
        return worktreeState;
    }

    /**
     * None by default: ignored and skipped paths come as work-tree states.
     */
    @Nullable
    @Override
    public FileFlag getExtraFlag() {
        return null;
    }

    @Nullable
    @Override
    public RenameInfo getRename() {
        return rename;
    }

    @Nullable
    @Override
    public Version getSubmoduleVersion() {
        return submoduleVersion;
    }

    @Override
    public String toString() {
        // The path's text alone, so a row shows up in lists and logs as its repository path.
        return path.toString();
    }
}
