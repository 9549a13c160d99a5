package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Map from a key to a set of values; a key is present exactly while it has at least one value.
 */
public final class MultiMap<K, V> {
    private final Map<K, Set<V>> map = new LinkedHashMap<>();

    private MultiMap() {
    }

    @NotNull
    public static <K, V> MultiMap<K, V> create() {
        return new MultiMap<>();
    }

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /**
     * @return a copy of the key's values, empty if it has none
     */
    @NotNull
    public Set<V> get(K key) {
        final Set<V> values = map.get(key);
        return values != null ? new HashSet<>(values) : Collections.emptySet();
    }

    public void remove(K key, V value) {
        final Set<V> values = map.get(key);
        if (values != null && values.remove(value) && values.isEmpty()) {
            map.remove(key);
        }
    }

    /**
     * @return the keys that have values; a live view, not to be changed while iterated
     */
    @NotNull
    public Set<K> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }
}
