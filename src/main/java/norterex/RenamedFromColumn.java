/*
 * A text column titled "Renamed From". For a renamed FileDiff it shows the old relative path
 * followed by the similarity percentage in parentheses; it returns null when the entry has no
 * rename info.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenamedFromColumn extends TextColumn {
    public RenamedFromColumn() {
        super("Renamed From");
    }

    @Nullable
    public String formatRenamedFrom(@NotNull FileDiff entry) {
        RenameInfo renameInfo = entry.getRename();
        // For example, a rename from "src/A.java" with similarity 87 gives "src/A.java (87%)".
        return renameInfo == null ? null : renameInfo.getFrom().getRelativePath() + " (" + renameInfo.getSimilarity() + "%)";
    }

    @Override
    @Nullable
    public String getText(@NotNull Object value) {
        return this.formatRenamedFrom((FileDiff)value);
    }
}
