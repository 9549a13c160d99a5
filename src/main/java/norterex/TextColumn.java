package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A column whose rows sort by their cell text.
 */
public abstract class TextColumn extends SortableColumn {
    protected TextColumn(@NotNull String title) {
        super(title);
    }

    @Override
    public int compare(@NotNull Object a, @NotNull Object b, boolean ascending) {
        return OrdinalComparison.applyDirection(OrdinalComparison.compare(getText(a), getText(b)), ascending);
    }
}
