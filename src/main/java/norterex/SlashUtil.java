/*
 * String helpers that add a missing leading or trailing slash, which RepoPath uses to line up
 * boundaries before prefix and substring tests. Null input raises IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SlashUtil {

	@NotNull
	public static String ensureLeadingSlash(@NotNull String path) {
		if (path == null) {
			throwNullArgument(0);
		}
		if (path.startsWith("/")) {
			return path;
		} else {
			return '/' + path;
		}
	}

	@NotNull
	public static String ensureTrailingSlash(@NotNull String path) {
		if (path == null) {
			throwNullArgument(6);
		}
		if (path.endsWith("/")) {
			return path;
		} else {
			return path + '/';
		}
	}

	/**
	 * Called only with indexes 0 and 6, which both reach the default branches and so raise
	 * IllegalArgumentException reporting argument 0; the listed indexes would instead raise
	 * IllegalStateException for a null return.
	 */
	private static void throwNullArgument(int parameterIndex) {
		String message;
		switch (parameterIndex) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				message = "@NotNull method must not return null";
				break;
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;
		}

		int i;
		switch (parameterIndex) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				i = 0;
				break;
			default:
				i = 1;
				break;
		}
		Object[] objs = new Object[i];
		switch (parameterIndex) {
			default:
				objs[0] = "0";
				break;
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				break;
		}
		String message2 = String.format(message, objs);
		RuntimeException runtimeException;
		switch (parameterIndex) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				runtimeException = new IllegalStateException(message2);
				break;
			default:
				runtimeException = new IllegalArgumentException(message2);
				break;
		}

		throw runtimeException;
	}
}
