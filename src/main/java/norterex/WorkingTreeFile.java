package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of the working tree and index, as the status scan found it.
 */
public final class WorkingTreeFile extends FileItem {
    public WorkingTreeFile(@NotNull RepositoryRoot repository, @NotNull RepoPath path, @Nullable ChangeType indexState, @NotNull WorkingTreeStatus worktreeState,
                      @Nullable RenameInfo rename, @Nullable Version submoduleVersion) {
        super(repository, path, indexState, worktreeState, rename, submoduleVersion);
    }

    /**
     * UNMODIFIED for a file assumed unchanged, which may still be modified.
     */
    @Nullable
    @Override
    public FileFlag getExtraFlag() {
        return getWorktreeState() == WorkingTreeStatus.ASSUME_UNCHANGED ? FileFlag.UNMODIFIED : null;
    }

    /**
     * The index change against HEAD this file is staged with; null when the index holds it as
     * HEAD does (or does not track it).
     */
    @Nullable
    public ChangeType getStagedChange() {
        final ChangeType state = getIndexState();
        return state != null && state != ChangeType.UNCHANGED ? state : null;
    }

    @NotNull
    public RepoPath getFileKey() {
        return getPath();
    }

    /**
     * The other side of the file's rename, if it is one.
     */
    @Nullable
    public Reference getReference() {
        final RenameInfo rename = getRename();
        return rename != null ? new Reference(rename.getFrom()) : null;
    }
}
