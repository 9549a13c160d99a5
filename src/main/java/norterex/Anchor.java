package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Files view shows the files of: the working tree, the index, HEAD or a commit
 * ({@link CommitAnchor}).
 */
public class Anchor {
    public static final Anchor WORKING_TREE = new Anchor("Working Tree");
    public static final Anchor INDEX = new Anchor("Index");
    public static final Anchor HEAD = new Anchor("HEAD");

    private final String label;

    protected Anchor(@NotNull String label) {
        this.label = label;
    }

    /**
     * The anchor's name in titles, e.g. "Index" or a commit's short id; "" for null.
     */
    @NotNull
    public static String toLabel(@Nullable Anchor anchor) {
        return anchor != null ? anchor.label : "";
    }

    @Override
    public String toString() {
        return label;
    }
}
