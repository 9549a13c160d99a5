package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * @return null for null or the empty string, else s
	 */
	@Nullable
	public static String emptyToNull(@Nullable String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	public static boolean isEmpty(@Nullable String s) {
		return isNullOrEmpty(s);
	}

	/**
	 * Trims s and joins each run of whitespace inside into one space; null gives "".
	 */
	@NotNull
	public static String normalize(@Nullable String s) {
		return s == null ? "" : s.trim().replaceAll("\\s+", " ");
	}

	/**
	 * The text of s from index start, cut to at most maxLength chars, the last of them
	 * {@link Ellipsis#TEXT}, if it is longer.
	 */
	@NotNull
	public static String shorten(@NotNull String s, int start, int maxLength) {
		final String text = s.substring(Math.min(start, s.length()));
		if (text.length() <= maxLength) {
			return text;
		}
		if (maxLength <= Ellipsis.TEXT.length()) {
			return text.substring(0, Math.max(0, maxLength));
		}
		return text.substring(0, maxLength - Ellipsis.TEXT.length()) + Ellipsis.TEXT;
	}

	/**
	 * Percent-encodes (UTF-8) what may not stand as it is in a URI such as a mailto address:
	 * control characters, space, non-ASCII and {@code "#%&<>?}; null gives null.
	 */
	@Nullable
	public static String encode(@Nullable String s) {
		if (s == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			final int c = b & 0xff;
			if (c > ' ' && c < 0x7f && "\"#%&<>?".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
			}
		}
		return sb.toString();
	}

	public static boolean contains(@NotNull String s, @NotNull String part) {
		return s.contains(part);
	}

	public static boolean contains(@NotNull String s, char c) {
		return s.indexOf(c) >= 0;
	}

	/**
	 * Splits s at every occurrence of the literal separator (not a regex). Empty pieces are kept,
	 * so "a::b" split at ":" gives [a, , b] and "" gives [""].
	 */
	@NotNull
	public static List<String> split(@NotNull String s, @NotNull String separator) {
		Assertions.assertTrue(!separator.isEmpty(), "Empty separator");
		final List<String> result = new ArrayList<>();
		int start = 0;
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			result.add(s.substring(start, i));
			start = i + separator.length();
		}
		result.add(s.substring(start));
		return result;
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

	/**
	 * Turns a name such as "file-log" into a mapping key part such as "FileLog": the letters and
	 * digits of each word, each word starting upper case.
	 */
	@NotNull
	public static String toKey(@NotNull String name) {
		final StringBuilder key = new StringBuilder(name.length());
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				key.append(wordStart ? Character.toUpperCase(c) : c);
				wordStart = false;
			}
			else {
				wordStart = true;
			}
		}
		return key.toString();
	}
}
