package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of the Files table: its title, a row's cell text and the order of two rows.
 */
public abstract class SortableColumn {
    private final String title;

    protected SortableColumn(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public abstract String getText(@NotNull Object row);

    public abstract int compare(@NotNull Object a, @NotNull Object b, boolean ascending);
}
