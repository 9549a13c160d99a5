package norterex;

/**
 * How wide a column starts, in pixels.
 */
public final class ColumnSpec {
    final int width;

    public ColumnSpec(int width) {
        this.width = width;
    }
}
