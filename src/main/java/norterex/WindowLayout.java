package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remembered placement of the windows of one key: their last normal (not maximized) bounds
 * and whether they were maximized. Kept by a {@link LayoutStore}.
 */
public final class WindowLayout {
    @NotNull
    private final String key;
    @Nullable
    private Rectangle bounds;
    private boolean maximized;

    WindowLayout(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    /**
     * @return a copy of the stored bounds, null if none have been stored yet
     */
    @Nullable
    public Rectangle getBounds() {
        return bounds != null ? new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height) : null;
    }

    public void setBounds(@Nullable Rectangle bounds) {
        this.bounds = bounds != null ? new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height) : null;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }

    @Override
    public String toString() {
        return key + " " + bounds + (maximized ? " maximized" : "");
    }
}
