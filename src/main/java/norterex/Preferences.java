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
}
