package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Tells under a Files table how many files its toggles hide.
 */
final class TableUtils {
    private TableUtils() {
    }

    /**
     * E.g. "Hidden: 3 unchanged, 1 ignored"; empty when nothing is hidden.
     */
    static void apply(@NotNull FileTable table, @NotNull HiddenFileCounts changes) {
        final List<String> parts = new ArrayList<>();
        if (changes.modified > 0) {
            parts.add(changes.modified + " possibly modified");
        }
        if (changes.unchanged > 0) {
            parts.add(changes.unchanged + " unchanged");
        }
        if (changes.ignored > 0) {
            parts.add(changes.ignored + " ignored");
        }
        table.setHint(parts.isEmpty() ? "" : "Hidden: " + String.join(", ", parts));
    }
}
