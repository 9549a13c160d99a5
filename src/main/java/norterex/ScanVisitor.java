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
        onEntry(new ScanEntry(status.getPath(), new WorkingTreeState(getWorkingTreeStatus(status)), indexInfo != null ? new IndexState(getChangeType(indexInfo.getState())) : null));
    }

    @Override
    public void reportDirectory(@NotNull final DirectoryDecision decision, @NotNull final DirectoryAction action) {
        if (decision.getState() == DirectoryState.IGNORED) {
            onEntry(new ScanEntry(decision.getPath(), new WorkingTreeState(FileState2.IGNORED), null));
        } else if (decision.getState() == DirectoryState.UNTRACKED) {
            onEntry(new ScanEntry(decision.getPath(), new WorkingTreeState(FileState2.UNVERSIONED), null));
        }
    }

    @Override
    public void reportSubmodule(@NotNull final SubmoduleStatus status) {
        final IndexInfo indexInfo = status.getIndexInfo();
        onEntry(new ScanEntry(status.getPath(), new WorkingTreeState(getWorkingTreeStatus(status.getState())), indexInfo != null ? new IndexState(getChangeType(indexInfo.getState())) : null));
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
    private static FileState2 getWorkingTreeStatus(@NotNull final FileStatus status) {
        final FileState state = status.getFileState();
        final IndexInfo indexInfo = status.getIndexInfo();
        if (state.hasConflict()) {
            return FileState2.CONFLICT;
        }
        switch (state.getKind()) {
            case CLEAN:
                if (state.isTypeConflict()) {
                    return FileState2.TYPE_CHANGED;
                }
                return indexInfo != null && indexInfo.getState() == IndexEntryState.REMOVED ? FileState2.UNMODIFIED : FileState2.MISSING;
            case CONTENT_MODIFIED:
            case INACCESSIBLE:
                return state.isTypeConflict() ? FileState2.TYPE_CHANGED : FileState2.MODIFIED;
            case NEW:
                return indexInfo == null ? FileState2.UNVERSIONED : FileState2.UNMODIFIED;
            case NEW_DIRECTORY:
                return FileState2.MISSING;
            case IGNORED:
                return FileState2.IGNORED;
            case ASSUME_UNCHANGED:
            case ASSUME_UNCHANGED_MISSING:
                return FileState2.ASSUME_UNCHANGED;
            case CONFLICT_MISSING:
                return FileState2.CONFLICT;
            case UNINITIALIZED:
                return FileState2.SKIPPED;
            default:
                return FileState2.UNMODIFIED;
        }
    }

    @NotNull
    private static FileState2 getWorkingTreeStatus(@NotNull final ChangeKind kind) {
        switch (kind) {
            case MISSING:
                return FileState2.MISSING;
            case MODIFIED:
                return FileState2.MODIFIED;
            case NESTED_REPOSITORY:
                return FileState2.UNVERSIONED;
            case UNINITIALIZED:
                return FileState2.SKIPPED;
            case ASSUME_UNCHANGED:
            case ASSUME_UNCHANGED_MODIFIED:
                return FileState2.ASSUME_UNCHANGED;
            default:
                return FileState2.UNMODIFIED;
        }
    }

    @NotNull
    private static ChangeType getChangeType(@Nullable final IndexEntryState state) {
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
