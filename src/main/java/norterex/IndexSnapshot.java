/*
 * Fixes a list of index entries together with the index file's write time. IndexFile builds one
 * from entriesOf and the package constructor, while of wraps a given list with no known time.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.NotNull;

/**
 * The entries of an index at one moment, in index order, with the time the index file was
 * written (0 when unknown).
 */
public final class IndexSnapshot {
    private final List<DirCacheEntry> entries;
    private final long timestamp;

    IndexSnapshot(@NotNull final List<DirCacheEntry> entries, final long timestamp) {
        // The list is wrapped, not copied, so later changes to the passed list would show through.
        // For that reason, of passes in a fresh copy.
        this.entries = Collections.unmodifiableList(entries);
        this.timestamp = timestamp;
    }

    @NotNull
    public static IndexSnapshot of(@NotNull final List<DirCacheEntry> entries) {
        // A timestamp of 0 makes IndexState.compare treat no file as racily clean.
        return new IndexSnapshot(new ArrayList<>(entries), 0);
    }

    static List<DirCacheEntry> entriesOf(@NotNull final DirCache dirCache) {
        // Copies the entries by position, so the list keeps the index's order.
        final List<DirCacheEntry> entries = new ArrayList<>(dirCache.getEntryCount());
        for (int i = 0; i < dirCache.getEntryCount(); i++) {
            entries.add(dirCache.getEntry(i));
        }
        return entries;
    }

    @NotNull
    public List<DirCacheEntry> getEntries() {
        return entries;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
