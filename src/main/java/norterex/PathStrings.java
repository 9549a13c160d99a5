package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for comparing file path strings.
 */
public final class PathStrings {

	private PathStrings() {
	}

	/**
	 * Turns backslashes into slashes and lower-cases the result.
	 */
	@NotNull
	public static String normalize(@NotNull String path) {
		return path.replace('\\', '/').toLowerCase(Locale.ROOT);
	}
}
