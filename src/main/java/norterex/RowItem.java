package norterex;

/**
 * An item on a row, spanning [start, end) relative to the row's offset.
 */
public interface RowItem {
    int getStart();

    int getEnd();
}
