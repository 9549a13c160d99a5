package norterex;

import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

/**
 * Unicode normalization helpers.
 */
public final class UnicodeUtil {

	private UnicodeUtil() {
	}

	/**
	 * Returns s in precomposed form (NFC).
	 */
	@NotNull
	public static String precompose(@NotNull String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFC);
	}
}
