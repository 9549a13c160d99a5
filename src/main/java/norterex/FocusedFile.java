package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file focused in the Files view, with the anchor it is shown at and the base anchor the
 * Changes view compares it with.
 */
public final class FocusedFile {
    private final FileItem item;
    private final Anchor anchor;
    private final boolean focusedOnTable;

    private FocusedFile(@NotNull FileItem item, @NotNull Anchor anchor, boolean focusedOnTable) {
        this.item = item;
        this.anchor = anchor;
        this.focusedOnTable = focusedOnTable;
    }

    /**
     * A commit's file is shown at its commit; a status file at the index in after mode, else at
     * the working tree.
     */
    @NotNull
    public static FocusedFile create(@NotNull FileItem item, boolean afterMode, boolean focusedOnTable) {
        final Anchor anchor = item instanceof FileDetail ? ((FileDetail) item).getCommit() : afterMode ? Anchor.INDEX : Anchor.WORKING_TREE;
        return new FocusedFile(item, anchor, focusedOnTable);
    }

    /**
     * The base's path (the rename source for a renamed file) and anchor; null when the file has
     * no base, as an added file or a root commit's file.
     */
    @Nullable
    public static Pair resolveBase(@NotNull FocusedFile file) {
        final Anchor base = file.getBaseAnchor();
        final ChangeType change = file.getChangeType();
        if (base == null || change == ChangeType.ADDED && file.item.getRename() == null) {
            return null;
        }
        final RenameInfo rename = file.item.getRename();
        return new Pair(rename != null && !rename.isSource() ? rename.getFrom() : file.getPath(), base);
    }

    @NotNull
    public Anchor getAnchor() {
        return anchor;
    }

    /**
     * The index for the working tree, HEAD for the index, the parent for a commit (null for a
     * root commit).
     */
    @Nullable
    public Anchor getBaseAnchor() {
        if (anchor == Anchor.WORKING_TREE) {
            return Anchor.INDEX;
        }
        if (anchor == Anchor.INDEX) {
            return Anchor.HEAD;
        }
        final ShaSource parent = ((CommitAnchor) anchor).getParent();
        return parent != null ? new CommitAnchor(parent, null) : null;
    }

    @NotNull
    public RepoPath getPath() {
        return item.getPath();
    }

    /**
     * Where a hunk applied to the working tree goes: the file's own path.
     */
    @NotNull
    public RepoPath getTargetPath() {
        return item.getPath();
    }

    @NotNull
    public String getDisplayName() {
        return item.getPath().getDisplayName();
    }

    @NotNull
    public RepositoryRoot getRepository() {
        return item.getRepository();
    }

    /**
     * The commit's id, null for the working tree and index.
     */
    @Nullable
    public ShaSource getCommitKey() {
        return anchor instanceof CommitAnchor ? ((CommitAnchor) anchor).getRevision() : null;
    }

    /**
     * The file's revision at its anchor: its change, so that a file whose state changed counts as
     * another selection.
     */
    @Nullable
    public ChangeType getRevision() {
        return getChangeType();
    }

    /**
     * A commit compared with its own parent.
     */
    public boolean isSingleCommitSelection() {
        return anchor instanceof CommitAnchor;
    }

    public boolean isFocusedOnTable() {
        return focusedOnTable;
    }

    /**
     * The change from base to anchor: for the working tree the work-tree state against the index.
     */
    @Nullable
    public ChangeType getChangeType() {
        if (anchor != Anchor.WORKING_TREE) {
            return item.getIndexState();
        }
        final WorkingTreeStatus state = item.getWorktreeState();
        if (WorkingTreeStatus.isUnmodified(state)) {
            return ChangeType.UNCHANGED;
        }
        return state == WorkingTreeStatus.MISSING ? ChangeType.REMOVED : WorkingTreeStatus.UNVERSIONED_STATES.contains(state) ? ChangeType.ADDED : ChangeType.MODIFIED;
    }
}
