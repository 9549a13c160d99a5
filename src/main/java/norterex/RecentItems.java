/*
 * Keeps a most-recent-first list of strings. addAndTrim moves an item to the front and caps the
 * list, and getItems returns an unmodifiable copy without nulls. The list is saved to or merged
 * from Preferences through StoredCollections. loadCounted migrates entries stored in Settings as a
 * count plus numbered keys into Preferences, deleting the old keys.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RecentItems {
    private final List items = new ArrayList();

    public List getItems() {
        List result = new ArrayList(this.items);
        result.removeIf(Objects::isNull);
        return Collections.unmodifiableList(result);
    }

    public void addAndTrim(String item, int maxEntries) {
        // Removing first prevents duplicates, so a repeated item simply moves to the front.
        this.items.remove(item);
        this.items.add(0, item);
        this.trimTo(maxEntries);
    }

    public void readInto(String key, Preferences destination) {
        // Saves the current list into destination under key.
        StoredCollections.saveList(key, this.items, destination);
    }

    public void mergeFrom(String key, Preferences source) {
        // Loaded entries pass through a LinkedHashSet, which drops repeats among them and keeps
        // their order, before they are added to the list.
        LinkedHashSet loaded = new LinkedHashSet();
        StoredCollections.loadInto(key, loaded, source);
        CollectionUtils.addAll(this.items, loaded);
    }

    // reads entries stored under "<key>.count" and "<key>.<n>", removing those keys
    public void loadCounted(String key, Settings source, Preferences destination) {
        destination.update(() -> {
            String countKey = countKey(key);
            int count = source.getInt(countKey, 0);

            for(int i = 0; i < count; ++i) {
                String entryKey = indexedKey(key, i);
                String item = source.getString(entryKey, null);
                if (item != null) {
                    this.items.add(item);
                }

                source.remove(entryKey);
            }

            source.remove(countKey);
            // Migrated entries are written to destination; when there were none, the list is
            // filled from destination instead.
            if (count > 0) {
                this.readInto(key, destination);
            } else {
                this.mergeFrom(key, destination);
            }

            return null;
        });
    }

    // null entries are kept and not counted
    private void trimTo(int maxEntries) {
        Iterator iterator = this.items.iterator();

        while(iterator.hasNext()) {
            String item = (String)iterator.next();
            // Keeps the first maxEntries non-null items; maxEntries 2 turns [a, null, b, c] into
            // [a, null, b].
            if (item != null && --maxEntries < 0) {
                iterator.remove();
            }
        }

    }

    @NotNull
    private static String countKey(String key) {
        return key + ".count";
    }

    @NotNull
    private static String indexedKey(String key, int i) {
        return key + "." + i;
    }
}
