package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Options that hold for all views: the filter that picks the files a view's selection keys come
 * from.
 */
final class GlobalOptions {
    private static final ItemFilter itemFilter = ChangeFilter.NONE;

    private GlobalOptions() {
    }

    @NotNull
    static ItemFilter getItemFilter() {
        return itemFilter;
    }
}
