package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * After the Files table got its rows: greys the files only the filter shows and tells in the
 * table's tooltip how many files the anchor has.
 */
final class SelectionRestorer {
    private final FileTable table;

    SelectionRestorer(@NotNull FileTable table) {
        this.table = table;
    }

    void restore(@NotNull Set addedFiles, int fileCount) {
        table.setGreyed(addedFiles);
        table.getControl().setToolTipText(table.getCount() + " of " + fileCount + " files");
    }
}
