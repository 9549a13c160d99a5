package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a view's header toolbar.
 */
public interface LayoutBuilder {
    void build(@NotNull LayoutConfigurer layout);
}
