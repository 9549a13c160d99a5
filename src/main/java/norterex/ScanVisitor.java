/*
 * Translates the scanner's file, directory and submodule reports into ScanEntry objects that
 * subclasses receive through onEntry, and hands nested repositories to onDirectory. Work-tree
 * state comes from one of two getWorkingTreeStatus overloads: by FileState for files, by
 * ChangeKind for submodules. Index state comes from getChangeType and is left null when the report
 * carries no index info. isCancelled defers to the progress monitor given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns what a status scan reports into {@link ScanEntry}s with git's notion of a path's state:
 * one entry per file, submodule, untracked or ignored directory, and the nested repositories as
 * {@link ScanDirectory}s. Cancelled through its progress monitor.
 */
public abstract class ScanVisitor implements StatusReport {
    private final ProgressMonitor monitor;

    protected ScanVisitor(@NotNull final ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    public abstract void onEntry(@NotNull ScanEntry entry);

    public abstract void onDirectory(@NotNull ScanDirectory entry);

    @Override
    public boolean isCancelled() {
        return monitor.isCancelled();
    }

    @Override
    public void reportFile(@NotNull final FileStatus status) {
        final IndexInfo indexInfo = status.getIndexInfo();
        // A file with no index info gets a null index state rather than UNCHANGED; getChangeType
        // yields UNCHANGED only for an index entry whose state is null or unlisted.
        onEntry(new ScanEntry(status.getPath(), new WorkingTreeState(getWorkingTreeStatus(status)), indexInfo != null ? new IndexState(getChangeType(indexInfo.getState())) : null));
    }

    @Override
    public void reportDirectory(@NotNull final DirectoryDecision decision, @NotNull final DirectoryAction action) {
        // Directories in any other state yield no entry, and the action is not consulted.
        if (decision.getState() == DirectoryState.IGNORED) {
            onEntry(new ScanEntry(decision.getPath(), new WorkingTreeState(WorkingTreeStatus.IGNORED), null));
        } else if (decision.getState() == DirectoryState.UNTRACKED) {
            onEntry(new ScanEntry(decision.getPath(), new WorkingTreeState(WorkingTreeStatus.UNVERSIONED), null));
        }
    }

    @Override
    public void reportSubmodule(@NotNull final SubmoduleStatus status) {
        final IndexInfo indexInfo = status.getIndexInfo();
        onEntry(new ScanEntry(status.getPath(), new WorkingTreeState(getWorkingTreeStatus(status.getState())), indexInfo != null ? new IndexState(getChangeType(indexInfo.getState())) : null));
        // A nested repository yields two calls: first an UNVERSIONED entry, then a directory for
        // it.
        if (status.getState() == ChangeKind.NESTED_REPOSITORY) {
            onDirectory(new ScanDirectory(status.getPath()));
        }
    }

    /**
     * Maps the scanner's kinds to git's work-tree states. For a tracked file on disk MISSING and
     * MODIFIED mean no work-tree difference (see {@link FileStateKind}); CLEAN is a file gone from
     * disk, unless the index removed it too.
     */
    @NotNull
    private static WorkingTreeStatus getWorkingTreeStatus(@NotNull final FileStatus status) {
        final FileState state = status.getFileState();
        final IndexInfo indexInfo = status.getIndexInfo();
        // The conflict flag is checked before the kind, so a conflicted file is CONFLICT whatever
        // its kind.
        if (state.hasConflict()) {
            return WorkingTreeStatus.CONFLICT;
        }
        switch (state.getKind()) {
            case CLEAN:
                if (state.isTypeConflict()) {
                    return WorkingTreeStatus.TYPE_CHANGED;
                }
                // Example: a tracked file gone from disk is MISSING, but if the index marks it
                // REMOVED too, the work tree counts as UNMODIFIED.
                return indexInfo != null && indexInfo.getState() == IndexEntryState.REMOVED ? WorkingTreeStatus.UNMODIFIED : WorkingTreeStatus.MISSING;
            case CONTENT_MODIFIED:
            case INACCESSIBLE:
                return state.isTypeConflict() ? WorkingTreeStatus.TYPE_CHANGED : WorkingTreeStatus.MODIFIED;
            case NEW:
                // NEW with an index entry means the file is tracked, so it is UNMODIFIED; without
                // one it is UNVERSIONED.
                return indexInfo == null ? WorkingTreeStatus.UNVERSIONED : WorkingTreeStatus.UNMODIFIED;
            case NEW_DIRECTORY:
                return WorkingTreeStatus.MISSING;
            case IGNORED:
                return WorkingTreeStatus.IGNORED;
            case ASSUME_UNCHANGED:
            case ASSUME_UNCHANGED_MISSING:
                return WorkingTreeStatus.ASSUME_UNCHANGED;
            case CONFLICT_MISSING:
                return WorkingTreeStatus.CONFLICT;
            case UNINITIALIZED:
                return WorkingTreeStatus.SKIPPED;
            // Kinds not listed, including MISSING and MODIFIED as the note above describes, fall
            // through to UNMODIFIED.
            default:
                return WorkingTreeStatus.UNMODIFIED;
        }
    }

    @NotNull
    private static WorkingTreeStatus getWorkingTreeStatus(@NotNull final ChangeKind kind) {
        switch (kind) {
            case MISSING:
                return WorkingTreeStatus.MISSING;
            case MODIFIED:
                return WorkingTreeStatus.MODIFIED;
            case NESTED_REPOSITORY:
                // A nested repository reads as UNVERSIONED, like the untracked directories
                // reported above.
                return WorkingTreeStatus.UNVERSIONED;
            case UNINITIALIZED:
                return WorkingTreeStatus.SKIPPED;
            case ASSUME_UNCHANGED:
            case ASSUME_UNCHANGED_MODIFIED:
                return WorkingTreeStatus.ASSUME_UNCHANGED;
            default:
                return WorkingTreeStatus.UNMODIFIED;
        }
    }

    @NotNull
    private static ChangeType getChangeType(@Nullable final IndexEntryState state) {
        // A null state counts as UNCHANGED, as does any state not listed below.
        if (state == null) {
            return ChangeType.UNCHANGED;
        }
        switch (state) {
            case ADDED:
                return ChangeType.ADDED;
            case MODIFIED:
                return ChangeType.MODIFIED;
            case REMOVED:
                return ChangeType.REMOVED;
            case CONFLICT:
                return ChangeType.CONFLICT;
            default:
                return ChangeType.UNCHANGED;
        }
    }
}
