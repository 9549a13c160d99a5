package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps lists of strings in the preferences, each as one list value under its key.
 */
public final class StoredCollections {
    private StoredCollections() {
    }

    /**
     * Stores the list under the key, replacing what was there; an empty list removes it.
     */
    public static void saveList(@NotNull String key, @NotNull List<String> list, @NotNull Preferences destination) {
        destination.setList(key, list.isEmpty() ? null : list);
    }

    /**
     * Adds the entries stored under the key, in their order, to the collection.
     */
    public static void loadInto(@NotNull String key, @NotNull Collection<String> target, @NotNull Preferences source) {
        final List<String> list = source.getList(key);
        if (list != null) {
            target.addAll(list);
        }
    }
}
