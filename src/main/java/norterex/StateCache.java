package norterex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Files view's snapshots by anchor key; the oldest go beyond a hundred anchors.
 */
public final class StateCache {
    private final Map<String, StateSnapshot> snapshots = new LinkedHashMap<String, StateSnapshot>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, StateSnapshot> eldest) {
            return size() > 100;
        }
    };

    void put(@NotNull String key, @NotNull StateSnapshot snapshot) {
        snapshots.put(key, snapshot);
    }

    @Nullable
    StateSnapshot get(@NotNull String key) {
        return snapshots.get(key);
    }
}
