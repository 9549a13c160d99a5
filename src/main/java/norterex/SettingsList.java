package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * A list under a key of a {@link SettingsEntry}, read item by item and written whole.
 */
public final class SettingsList
{
    private final SettingsEntry owner;
    private final String key;

    SettingsList (@NotNull SettingsEntry owner, @NotNull String key)
    {
        this.owner = owner;
        this.key = key;
    }

    /**
     * Hands each item to the reader, as an entry whose own value is under the key {@code ""};
     * changes to these entries are not kept.
     */
    public void read (@NotNull Consumer<? super SettingsEntry> reader)
    {
        Object list = owner.get(key);
        if (list instanceof List) {
            for (Object item : (List<?>)list) {
                reader.accept(new SettingsEntry(null, item));
            }
        }
    }

    /**
     * Replaces the list by one item per element, each filled by the writer, and saves the file
     * once, also with the changes the writer makes elsewhere in the file.
     */
    public <T> void write (@NotNull Collection<? extends T> elements, @NotNull BiConsumer<? super T, ? super SettingsEntry> writer)
    {
        Runnable changes = () -> {
            List<Object> items = new ArrayList<>();
            for (T element : elements) {
                SettingsEntry item = new SettingsEntry(null, null);
                writer.accept(element, item);
                items.add(item.get(""));
            }
            owner.set(key, items);
        };
        SettingsFile file = owner.getFile();
        if (file != null) {
            file.batch(changes);
        } else {
            changes.run();
        }
    }
}
