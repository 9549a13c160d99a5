package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a rename: the entry is the rename's source or its target, with the source path and
 * the similarity in percent.
 */
public final class RenameInfo {
    private final RepoPath from;
    private final int similarity;
    private final boolean source;

    public RenameInfo(@NotNull RepoPath from, int similarity, boolean source) {
        this.from = from;
        this.similarity = similarity;
        this.source = source;
    }

    @NotNull
    public RepoPath getFrom() {
        return from;
    }

    public int getSimilarity() {
        return similarity;
    }

    public boolean isSource() {
        return source;
    }
}
