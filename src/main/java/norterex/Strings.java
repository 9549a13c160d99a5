package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Small string helpers.
 */
public final class Strings {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Strings() {
	}

	public static boolean isNullOrEmpty(@Nullable String s) {
		return s == null || s.isEmpty();
	}

	public static boolean contains(@NotNull String s, @NotNull String part) {
		return s.contains(part);
	}

	/**
	 * Appends printable ASCII bytes as they are, a backslash as two backslashes and every other
	 * byte as {@code \xNN} (lowercase hex).
	 */
	@NotNull
	public static StringBuilder appendEscaped(@NotNull byte[] bytes, @NotNull StringBuilder sb) {
		for (final byte b : bytes) {
			final int value = b & 0xff;
			if (value == '\\') {
				sb.append("\\\\");
			}
			else if (value >= 0x20 && value <= 0x7e) {
				sb.append((char)value);
			}
			else {
				sb.append("\\x").append(HEX[value >> 4]).append(HEX[value & 0xf]);
			}
		}
		return sb;
	}

	/**
	 * Pads s with c to at least width chars. Position 0 puts the padding before the text
	 * (right-aligned), any other value puts it after.
	 */
	@NotNull
	public static String pad(@NotNull String s, int width, int position, char c) {
		final int missing = width - s.length();
		if (missing <= 0) {
			return s;
		}
		final String padding = String.valueOf(c).repeat(missing);
		return position == 0 ? padding + s : s + padding;
	}

	/**
	 * Appends c to s until it is length chars long.
	 */
	@NotNull
	public static String fill(@NotNull String s, int length, char c) {
		return pad(s, length, 1, c);
	}
}
