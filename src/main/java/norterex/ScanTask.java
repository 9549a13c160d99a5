package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A directory to scan with the index entries below it.
 */
final class ScanTask {
    private final RepoPath path;
    private final List<IndexEntry> entries;

    ScanTask(@NotNull final RepoPath path, @NotNull final List<IndexEntry> entries) {
        this.path = path;
        this.entries = entries;
    }

    @NotNull
    RepoPath getPath() {
        return path;
    }

    @NotNull
    List<IndexEntry> getEntries() {
        return entries;
    }
}
