package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a commit, with its change against the commit's parent (UNCHANGED for the files the
 * commit did not touch).
 */
public final class FileDetail extends FileItem {
    private final CommitAnchor commit;

    public FileDetail(@NotNull RepositoryRoot repository, @NotNull CommitAnchor commit, @NotNull RepoPath path, @NotNull ChangeType change, @Nullable RenameInfo rename) {
        super(repository, path, change, null, rename, null);
        this.commit = commit;
    }

    @NotNull
    public CommitAnchor getCommit() {
        return commit;
    }
}
