package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings the user makes in the Settings dialog, kept in the configuration's "preferences"
 * section.
 */
public final class Preferences {
	/**
	 * The git executable NorteRex runs where JGit lacks an operation.
	 */
	public static final String GIT_EXECUTABLE = "gitExecutable";
	/**
	 * The Mercurial executable.
	 */
	public static final String HG_EXECUTABLE = "hgExecutable";

	private final ConfigSection section;

	public Preferences(@NotNull ConfigSection config) {
		this.section = config.getOrCreateSection("preferences");
	}

	@Nullable
	public String get(@NotNull String key) {
		final Object value = section.getValue(key);
		return value != null ? String.valueOf(value) : null;
	}

	/**
	 * @return the boolean stored under the key, def if there is none
	 */
	public boolean getBoolean(@NotNull String key, boolean def) {
		final String value = get(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}

	/**
	 * @return a copy of the list stored under the key, null if there is none
	 */
	@Nullable
	public synchronized List<String> getList(@NotNull String key) {
		final Object value = section.getValue(key);
		if (!(value instanceof List)) {
			return null;
		}
		final List<String> list = new ArrayList<>();
		for (Object item : (List<?>) value) {
			list.add(item != null ? String.valueOf(item) : null);
		}
		return list;
	}

	/**
	 * Stores a copy of the list; null removes it.
	 */
	public synchronized void setList(@NotNull String key, @Nullable List<String> list) {
		section.setValue(key, list != null ? new ArrayList<>(list) : null);
	}

	/**
	 * Makes the change, with no other change of the preferences in between.
	 *
	 * @return what the change returns
	 */
	public synchronized <T> T update(@NotNull Supplier<T> change) {
		return change.get();
	}

	/**
	 * Stores the value; null or blank removes it.
	 */
	public void set(@NotNull String key, @Nullable String value) {
		section.setValue(key, value == null || value.trim().isEmpty() ? null : value.trim());
	}

	public void setBoolean(@NotNull String key, boolean value) {
		set(key, String.valueOf(value));
	}

	/**
	 * @return the integer stored under the key, def if there is none or it is no integer
	 */
	public int getInt(@NotNull String key, int def) {
		try {
			final String value = get(key);
			return value != null ? Integer.parseInt(value) : def;
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public void setInt(@NotNull String key, int value) {
		set(key, String.valueOf(value));
	}
}
