package norterex;

import java.io.File;

import org.eclipse.jgit.dircache.DirCache;
import org.jetbrains.annotations.NotNull;

/**
 * A repository's index as read from disk.
 */
public final class IndexFile {
    private final DirCache dirCache;
    private final File file;

    public IndexFile(@NotNull final DirCache dirCache, @NotNull final File file) {
        this.dirCache = dirCache;
        this.file = file;
    }

    /**
     * The entries as read, with the time the index file was written.
     */
    @NotNull
    public IndexSnapshot getSnapshot() {
        return new IndexSnapshot(IndexSnapshot.entriesOf(dirCache), file.lastModified());
    }
}
