/*
 * Row of the log changes view that loads the two sides of a comparison for one focused file. For a
 * working-tree anchor the anchor side is read from disk; for other anchors it comes from the index
 * or a commit. The base side is resolved from the selection and reuses the anchor content when the
 * file is unchanged. Both sides go into a ComparisonContent, along with flags that tell the viewer
 * how to present them.
 */
package norterex;

import java.io.File;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogChangesRow implements ChangesRow {
    private final FocusedFile selection;
    private final RepositoryRoot node;
    private final DateFormat dateFormat;

    public LogChangesRow(FocusedFile selection, RepositoryRoot node, DateFormat dateFormat) {
        this.selection = selection;
        this.node = node;
        this.dateFormat = dateFormat;
    }

    @Override
    public RepositoryRoot getRepository() {
        return node;
    }

    @Override
    public RepoPath getPath() {
        return selection.getPath();
    }

    /**
     * anchorInfo is the anchor's side and baseInfo the base side. Working-tree content is read from
     * disk here, because createInfoForMode rejects that anchor.
     */
    @Override
    public ComparisonContent loadContent(GitRepository repository) throws StreamException {
        StreamSource anchorInfo;
        boolean isNewAdded;
        boolean newFileSizeLimitExceeded;
        boolean showChangesOfRevision;
        boolean baseUsesWorkingCopyPath;
        RepoPath path = this.selection.getPath();
        Anchor mode = this.selection.getAnchor();
        // Read once, so both sides use the same caching choice.
        boolean cacheContent = StreamFactory.cacheContentOption.get();
        if (mode == Anchor.WORKING_TREE) {
            Pair result = StreamFactory.readWorkingTreeFile(new File(repository.getWorkingCopy().getDirectory(), path.getRelativePath()), repository, path, this.dateFormat);
            anchorInfo = result != null ? (StreamSource) result.getFirst() : null;
            // Working-tree content is treated as newly added and shown as the changes of a
            // revision. A null read result leaves the anchor side null and the size flag false.
            isNewAdded = true;
            newFileSizeLimitExceeded = result != null && Boolean.TRUE.equals(result.getSecond());
            showChangesOfRevision = true;
            // The base uses the working-copy path only when the file exceeded the size limit.
            baseUsesWorkingCopyPath = newFileSizeLimitExceeded;
        } else {
            anchorInfo = LogChangesRow.createInfoForMode(path, mode, repository, this.dateFormat, cacheContent);
            newFileSizeLimitExceeded = false;
            isNewAdded = false;
            showChangesOfRevision = false;
            // For other anchors, the base uses the working-copy path exactly when the anchor is
            // the index.
            baseUsesWorkingCopyPath = mode == Anchor.INDEX;
        }
        // An unchanged file is compared with itself, so no second load is needed.
        StreamSource baseInfo = this.selection.getChangeType() == ChangeType.UNCHANGED ? anchorInfo : LogChangesRow.createNodeInfo(this.selection, repository, this.dateFormat, cacheContent);
        return new ComparisonContent(baseInfo, anchorInfo, showChangesOfRevision, baseUsesWorkingCopyPath, isNewAdded, newFileSizeLimitExceeded);
    }

    public FocusedFile getSelection() {
        return this.selection;
    }

    @Nullable
    private static StreamSource createNodeInfo(@NotNull FocusedFile selection, @NotNull GitRepository repository, @NotNull DateFormat dateFormat, boolean cacheContent) {
        Pair pickResult = FocusedFile.resolveBase(selection);
        // When the selection has no resolvable base, the base side of the comparison is null.
        if (pickResult == null) {
            return null;
        }

        return LogChangesRow.createInfoForMode((RepoPath) pickResult.getFirst(), (Anchor) pickResult.getSecond(), repository, dateFormat, cacheContent);
    }

    @Nullable
    private static StreamSource createInfoForMode(@NotNull RepoPath file, @NotNull Anchor mode, @NotNull GitRepository repository, @NotNull DateFormat dateFormat, boolean cacheContent) {
        if (mode == Anchor.WORKING_TREE) {
            throw new DuplicateElementException();
        }

        if (mode == Anchor.INDEX) {
            return ContentStreamSource.createForSubmodule(file, dateFormat, repository, cacheContent);
        }

        if (mode == Anchor.HEAD) {
            ShaSource shaSource = repository.getWorkingCopy().getHeadCommit();
            if (shaSource == null) {
                // Without a head commit there is nothing to read, so a HEAD anchor yields no
                // content.
                return null;
            }

            return LogChangesRow.createInfoForKey(new ShaLocation(shaSource, file), repository, dateFormat, cacheContent);
        }

        // Any other anchor must carry its own commit revision; anchors outside these cases raise
        // DuplicateElementException.
        if (mode instanceof CommitAnchor) {
            ShaSource shaSource = ((CommitAnchor) mode).getRevision();
            return LogChangesRow.createInfoForKey(new ShaLocation(shaSource, file), repository, dateFormat, cacheContent);
        }

        throw new DuplicateElementException();
    }

    @Nullable
    private static StreamSource createInfoForKey(@NotNull ShaLocation key, @NotNull GitRepository repository, @NotNull DateFormat dateFormat, boolean cacheContent) {
        return ContentStreamSource.create(repository, key.getRepository(), CommitRef.of(key.getShaSource()), dateFormat, cacheContent);
    }
}
