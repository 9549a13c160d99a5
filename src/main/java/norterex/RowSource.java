package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The rows a view shows, in order, with each row's absolute text offset.
 */
public interface RowSource {
    /**
     * Null when there is no such row.
     */
    @Nullable
    Row getRow(int index);

    int getRowCount();

    int getRowOffset(int index);
}
