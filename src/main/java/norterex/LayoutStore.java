package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the {@link WindowLayout}s of all window keys, and converts them to and from a plain map
 * (key to {x, y, width, height, maximized}) so they can be kept in the YAML configuration.
 */
public final class LayoutStore {
    private static final String X = "x";
    private static final String Y = "y";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String MAXIMIZED = "maximized";

    private final Map<String, WindowLayout> layouts = new LinkedHashMap<>();

    /**
     * @return the layout of the key, created empty on first request; the same object afterwards
     */
    @NotNull
    public synchronized WindowLayout getLayout(@NotNull String key) {
        return layouts.computeIfAbsent(key, WindowLayout::new);
    }

    /**
     * @return the layouts that have bounds, as key to {x, y, width, height, maximized}
     */
    @NotNull
    public synchronized Map<String, Object> toMap() {
        final Map<String, Object> result = new LinkedHashMap<>();
        for (WindowLayout layout : layouts.values()) {
            final Rectangle bounds = layout.getBounds();
            if (bounds == null) {
                continue;
            }
            final Map<String, Object> entry = new LinkedHashMap<>();
            entry.put(X, bounds.x);
            entry.put(Y, bounds.y);
            entry.put(WIDTH, bounds.width);
            entry.put(HEIGHT, bounds.height);
            entry.put(MAXIMIZED, layout.isMaximized());
            result.put(layout.getKey(), entry);
        }
        return result;
    }

    /**
     * Replaces the stored bounds with those of a map written by {@link #toMap()}. Entries that are
     * no map or lack a number are skipped; layout objects handed out before keep their identity.
     */
    public synchronized void fromMap(@Nullable Map<String, Object> map) {
        for (WindowLayout layout : layouts.values()) {
            layout.setBounds(null);
            layout.setMaximized(false);
        }
        if (map == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (!(entry.getValue() instanceof Map)) {
                continue;
            }
            final Map<?, ?> values = (Map<?, ?>) entry.getValue();
            final Integer x = toInt(values.get(X));
            final Integer y = toInt(values.get(Y));
            final Integer width = toInt(values.get(WIDTH));
            final Integer height = toInt(values.get(HEIGHT));
            if (x == null || y == null || width == null || height == null || width <= 0 || height <= 0) {
                continue;
            }
            final WindowLayout layout = getLayout(entry.getKey());
            layout.setBounds(new Rectangle(x, y, width, height));
            layout.setMaximized(Boolean.TRUE.equals(values.get(MAXIMIZED)));
        }
    }

    @Nullable
    private static Integer toInt(@Nullable Object value) {
        return value instanceof Number ? ((Number) value).intValue() : null;
    }
}
