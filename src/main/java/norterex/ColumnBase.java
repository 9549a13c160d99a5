package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column that draws its cells piece by piece on a {@link Visitor}; the pieces make the cell
 * text.
 */
public abstract class ColumnBase extends SortableColumn {
    final ColumnSpec spec;

    protected ColumnBase(@NotNull String title, @NotNull ColumnSpec spec) {
        super(title);
        this.spec = spec;
    }

    protected abstract void drawCell(@NotNull Object value, @NotNull Visitor surface);

    /**
     * The entry's path relative to the repository root, e.g. "src/A.java".
     */
    @NotNull
    static String relativePath(@NotNull FileDiff entry) {
        return entry.getPath().getRelativePath();
    }

    @NotNull
    @Override
    public String getText(@NotNull Object row) {
        final StringBuilder text = new StringBuilder();
        drawCell(row, new Visitor() {
            @Override
            public void append(@NotNull String piece) {
                text.append(piece);
            }

            @Override
            public void appendLineBreaks(int count) {
                text.append(' ');
            }

            @Override
            public void appendLink(@NotNull String piece, @NotNull String target) {
                text.append(piece);
            }
        });
        return text.toString();
    }
}
