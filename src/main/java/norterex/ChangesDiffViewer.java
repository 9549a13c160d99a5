package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comparison of a changes row: its file and its two sides.
 */
public final class ChangesDiffViewer extends DiffViewer {
    @NotNull
    private final ChangesRow row;

    public ChangesDiffViewer(@NotNull ChangesRow row, @Nullable DocumentContent left, @Nullable DocumentContent right) {
        super(left, right);
        this.row = row;
    }

    @NotNull
    public ChangesRow getRow() {
        return row;
    }

    @NotNull
    public RepositoryFile getFileKey() {
        return new RepositoryFile(row.getRepository(), row.getPath());
    }

    /**
     * Adds " (no changes)" when both sides are equal.
     */
    public void appendDescription(@NotNull StringBuilder description) {
        if (getHunks().isEmpty()) {
            description.append(" (no changes)");
        }
    }
}
