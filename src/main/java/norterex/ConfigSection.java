package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of a YAML configuration: a mapping of keys to values and sub-sections, or a list of
 * mappings. A section under a key reads and writes its parent live, and each change is reported
 * up to the document's root.
 */
public class ConfigSection
{
	@Nullable
	private final ConfigSection parent;
	// the key in parent for a keyed section; null for the root and for list items
	@Nullable
	private final String key;
	// the mapping of the root or of a list item; null for a keyed section
	@Nullable
	private final Map<String, Object> own;

	ConfigSection(@NotNull final Map<String, Object> own)
	{
		this(null, null, own);
	}

	private ConfigSection(@Nullable final ConfigSection parent, @Nullable final String key, @Nullable final Map<String, Object> own)
	{
		this.parent = parent;
		this.key = key;
		this.own = own;
	}

	@Nullable
	public Object getValue(@NotNull final String name)
	{
		final Map<String, Object> map = map();
		return map != null ? map.get(name) : null;
	}

	/**
	 * Sets a scalar, list or mapping value (as SnakeYAML represents them); null removes the key.
	 */
	public void setValue(@NotNull final String name, @Nullable final Object value)
	{
		if (value == null)
		{
			removeKey(name);
			return;
		}

		final Map<String, Object> map = mapForWrite();
		if (map.containsKey(name) && Objects.equals(map.get(name), value))
			return;

		map.put(name, value);
		changed();
	}

	public void removeKey(@NotNull final String name)
	{
		final Map<String, Object> map = map();
		if (map == null || !map.containsKey(name))
			return;

		map.remove(name);
		changed();
	}

	/**
	 * The section under name, or null when there is no such key or its value is a scalar.
	 */
	@Nullable
	public ConfigSection getSection(@NotNull final String name)
	{
		final Map<String, Object> map = map();
		if (map == null || !map.containsKey(name))
			return null;

		final Object value = map.get(name);
		if (value != null && !(value instanceof Map) && !(value instanceof List))
			return null;

		return new ConfigSection(this, name, null);
	}

	/**
	 * The section under name; an empty one is created when there is none (a scalar is replaced).
	 */
	@NotNull
	public ConfigSection getOrCreateSection(@NotNull final String name)
	{
		final ConfigSection section = getSection(name);
		if (section != null)
			return section;

		setValue(name, new LinkedHashMap<String, Object>());
		return new ConfigSection(this, name, null);
	}

	/**
	 * Reads the list this section holds: factory makes one object from each mapping item, and
	 * items it gives null for are left out. A section that holds no list gives an empty list.
	 */
	@NotNull
	public <T> List<T> readList(@NotNull final Function<ConfigSection, T> factory)
	{
		final List<T> result = new ArrayList<>();
		final Object content = content();
		if (!(content instanceof List))
			return result;

		for (final Object item : (List<?>) content)
		{
			if (!(item instanceof Map))
				continue;

			@SuppressWarnings("unchecked")
			final T object = factory.apply(new ConfigSection(this, null, (Map<String, Object>) item));
			if (object != null)
				result.add(object);
		}
		return result;
	}

	/**
	 * Replaces what this section holds by a list with one mapping per element, filled by writer.
	 * Counts as a change only when the written list differs from the one there.
	 */
	public <T> void writeList(@NotNull final List<? extends T> list, @NotNull final BiConsumer<? super T, ConfigSection> writer)
	{
		Assertions.assertTrue(parent != null && key != null, "Only a section under a key can hold a list");

		final List<Object> items = new ArrayList<>(list.size());
		for (final T element : list)
		{
			final Map<String, Object> item = new LinkedHashMap<>();
			writer.accept(element, new ConfigSection(null, null, item));
			items.add(item);
		}
		parent.setValue(key, items);
	}

	/**
	 * Called after each change; passes it on to the root.
	 */
	protected void changed()
	{
		if (parent != null)
			parent.changed();
	}

	@Nullable
	final Object content()
	{
		if (own != null)
			return own;
		return parent != null && key != null ? parent.getValue(key) : null;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	private Map<String, Object> map()
	{
		final Object content = content();
		return content instanceof Map ? (Map<String, Object>) content : null;
	}

	@NotNull
	private Map<String, Object> mapForWrite()
	{
		final Map<String, Object> map = map();
		if (map != null)
			return map;

		// a keyed section whose value is null or a list becomes a mapping
		final Map<String, Object> created = new LinkedHashMap<>();
		Objects.requireNonNull(parent).setValue(Objects.requireNonNull(key), created);
		return created;
	}
}
