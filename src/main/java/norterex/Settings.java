package norterex;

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
}
