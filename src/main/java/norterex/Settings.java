package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's settings, read from Java system properties.
 */
public final class Settings {

	public static final String USER_HOME = System.getProperty("user.home");

	private Settings() {
	}

	public static boolean getBoolean(String key, boolean def) {
		final String value = System.getProperty(key);
		return value != null ? Boolean.parseBoolean(value.trim()) : def;
	}

	@Nullable
	public static String getString(String key, @Nullable String def) {
		return System.getProperty(key, def);
	}

	/**
	 * The integer value of key, limited to min..max; def if it is unset or no integer.
	 */
	public static int getInt(String key, int def, int min, int max) {
		final String value = System.getProperty(key);
		if (value == null) {
			return def;
		}
		try {
			return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The integer value of key; def if it is unset or no integer.
	 */
	public static int getInt(String key, int def) {
		return getInt(key, def, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Removes the system property.
	 */
	public static void remove(String key) {
		System.clearProperty(key);
	}

	/**
	 * The name of the system property that holds the program setting name, e.g. "norterex.i18n".
	 */
	@NotNull
	public static String propertyName(@NotNull String name) {
		return "norterex." + name;
	}

	/**
	 * The trimmed value of the system property, def if it is unset or blank.
	 */
	@Nullable
	public static String getValue(@NotNull String property, @Nullable String def) {
		final String value = System.getProperty(property);
		return value != null && !value.isBlank() ? value.trim() : def;
	}
}
