package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the entries of a view's header toolbar in order.
 */
public interface LayoutConfigurer {
    void add(@NotNull Item item);

    /**
     * A separator.
     */
    void add(boolean stretch);

    void add(@NotNull TableColumns columns);

    void setTreeListener(@Nullable TreeListener listener);
}
