package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the leading part of a path cell and gives the key path cells sort by first.
 */
public interface PathSortKey {
    void drawCell(@NotNull FileDiff entry, @NotNull Visitor surface);

    @Nullable
    Comparable sortKey(@NotNull FileDiff entry);
}
