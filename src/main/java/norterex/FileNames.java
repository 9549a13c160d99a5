package norterex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Normalizes file names as the file system reports them, so they compare equal to the names Git
 * stores.
 */
public final class FileNames {

	/**
	 * True when the JVM gets file names already decoded: on Windows (UTF-16 names) or when it decodes
	 * them with UTF-8. Otherwise UTF-8 names may arrive one char per byte.
	 */
	private static final boolean UTF8_FILE_NAMES = PlatformUtil.isWindows() || isUtf8(System.getProperty("sun.jnu.encoding",
			System.getProperty("file.encoding", "UTF-8")));

	private FileNames() {
	}

	/**
	 * On macOS, whose file systems hand out decomposed (NFD) names, returns the precomposed (NFC)
	 * form; elsewhere returns name unchanged.
	 */
	@NotNull
	public static String normalize(@NotNull String name) {
		return PlatformUtil.isMacOS() ? UnicodeUtil.precompose(name) : name;
	}

	/**
	 * Like {@link #normalize}, but first repairs a UTF-8 name that the JVM decoded one char per byte
	 * (non-UTF-8 file name encoding). A name that is not valid UTF-8 that way is kept as it is.
	 */
	@NotNull
	public static String decode(@NotNull String name) {
		if (!UTF8_FILE_NAMES) {
			name = redecodeUtf8(name);
		}
		return normalize(name);
	}

	@NotNull
	private static String redecodeUtf8(@NotNull String name) {
		boolean nonAscii = false;
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (c > 0xff) {
				return name;
			}
			nonAscii |= c > 0x7f;
		}
		if (!nonAscii) {
			return name;
		}
		final byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
		try {
			final CharBuffer chars = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return chars.toString();
		}
		catch (CharacterCodingException e) {
			return name;
		}
	}

	private static boolean isUtf8(@NotNull String encoding) {
		final String e = encoding.toUpperCase(Locale.ROOT).replace("-", "").replace("_", "");
		return e.equals("UTF8");
	}
}
