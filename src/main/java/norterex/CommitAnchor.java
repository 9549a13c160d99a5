package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit as anchor of the Files view, with the parent its changes are taken against (null for a
 * root commit).
 */
public final class CommitAnchor extends Anchor {
    private final ShaSource revision;
    @Nullable
    private final ShaSource parent;

    public CommitAnchor(@NotNull ShaSource revision, @Nullable ShaSource parent) {
        super(ShortSha.shorten(revision));
        this.revision = revision;
        this.parent = parent;
    }

    @NotNull
    public ShaSource getRevision() {
        return revision;
    }

    @Nullable
    public ShaSource getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CommitAnchor && ((CommitAnchor) o).revision.getSha().equals(revision.getSha());
    }

    @Override
    public int hashCode() {
        return revision.getSha().hashCode();
    }
}
