package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the index tree that joins HEAD and the index: a file or submodule with its HEAD
 * (indexed) and index (staged) ids and modes, or a directory with its children. A scan marks each
 * node processed once it has reported it.
 */
public final class IndexEntry {
    private final RepoPath path;
    private final EntryType type;
    private final List<IndexEntry> children = new ArrayList<>();
    ObjectId indexedId;
    FileMode indexedMode;
    ObjectId stagedId;
    FileMode stagedMode;
    EntryHeader header;
    boolean assumeUnchanged;
    boolean uninitialized;
    boolean conflict;
    private Boolean changed;
    private boolean processed;

    IndexEntry(@NotNull final RepoPath path, @NotNull final EntryType type) {
        this.path = path;
        this.type = type;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public EntryType getType() {
        return type;
    }

    void addChild(@NotNull final IndexEntry child) {
        children.add(child);
    }

    @NotNull
    public IndexEntry[] getChildren() {
        return children.toArray(new IndexEntry[0]);
    }

    @Nullable
    public ObjectId getIndexedId() {
        return indexedId;
    }

    @Nullable
    public FileMode getIndexedMode() {
        return indexedMode;
    }

    @Nullable
    public ObjectId getStagedId() {
        return stagedId;
    }

    @Nullable
    public FileMode getStagedMode() {
        return stagedMode;
    }

    public boolean isAssumeUnchanged() {
        return assumeUnchanged;
    }

    /**
     * Marked skip-worktree (not checked out) in the index.
     */
    public boolean isUninitialized() {
        return uninitialized;
    }

    /**
     * Whether the index differs from HEAD here: for a directory, anywhere below it.
     */
    public boolean isChanged() {
        if (changed == null) {
            if (type == EntryType.directory) {
                boolean any = false;
                for (IndexEntry child : children) {
                    any |= child.isChanged();
                }
                changed = any;
            } else {
                changed = IndexState.getState(this) != IndexEntryState.UNCHANGED;
            }
        }
        return changed;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(final boolean processed) {
        this.processed = processed;
    }

    @Override
    public String toString() {
        return path + " (" + type + ")";
    }
}
