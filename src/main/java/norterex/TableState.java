package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Files table shows: the anchor, the directory it lists (the sort key), the hidden
 * counts, the number of all files, the extra files only the filter brought in and the files
 * shown.
 */
final class TableState {
    static final TableState EMPTY = new TableState(null, RepoPath.ROOT, HiddenFileCounts.of(0, 0, 0), 0, Collections.emptySet(), Collections.emptyList());

    @Nullable
    final Anchor anchor;
    @NotNull
    RepoPath sortKey;
    final HiddenFileCounts changes;
    final int fileCount;
    final Set addedFiles;
    final List visibleFiles;

    TableState(@Nullable Anchor anchor, @NotNull RepoPath sortKey, @NotNull HiddenFileCounts changes, int fileCount, @NotNull Set addedFiles, @NotNull List visibleFiles) {
        this.anchor = anchor;
        this.sortKey = sortKey;
        this.changes = changes;
        this.fileCount = fileCount;
        this.addedFiles = addedFiles;
        this.visibleFiles = visibleFiles;
    }
}
