/*
 * Cuts commit ids to a length read once from a property with a range of 4 to 40 and a default of
 * 8.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import org.jetbrains.annotations.NotNull;

/**
 * Shortens commit IDs to the configured length.
 */
public class ShortSha {

	public static final int shortShaLength = new @QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8,
			desc = "The length of a short commit ID to be used by NorteRex (mainly for displaying).") ShortShaProp().getValue();

	public static String shorten(@NotNull ShaSource sha) {
		return shorten(sha.getSha());
	}

	public static String shorten(@NotNull String sha) {
		// Keeps the first shortShaLength characters; an id shorter than that makes substring
		// throw.
		return sha.substring(0, shortShaLength);
	}
}
