/*
 * Holds one scanned path's index data, fixed at construction. It stores the state against HEAD,
 * the HEAD and index ids, a single file mode, the entry header and the assume-unchanged and
 * uninitialized flags. The state is the only value it hands out.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the index and HEAD hold for a scanned path: the HEAD (indexed) and index (staged) ids and
 * the entry's state.
 */
public final class IndexInfo {
    private final IndexEntryState state;
    private final ObjectId indexedId;
    private final ObjectId stagedId;
    private final FileMode mode;
    private final EntryHeader header;
    private final boolean assumeUnchanged;
    private final boolean uninitialized;

    /**
     * Only the state must be given. The ids, mode and header may be null, as for a path missing
     * from HEAD or from the index.
     */
    public IndexInfo(@NotNull final IndexEntryState state, @Nullable final ObjectId indexedId, @Nullable final ObjectId stagedId,
                     @Nullable final FileMode mode, @Nullable final EntryHeader header, final boolean assumeUnchanged, final boolean uninitialized) {
        this.state = state;
        this.indexedId = indexedId;
        this.stagedId = stagedId;
        this.mode = mode;
        this.header = header;
        this.assumeUnchanged = assumeUnchanged;
        this.uninitialized = uninitialized;
    }

    @NotNull
    public IndexEntryState getState() {
        return state;
    }
}
