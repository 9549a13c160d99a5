/*
 * Converts a ShaSource to a JGit ObjectId, reusing a Sha's ID and otherwise parsing its
 * hexadecimal string.
 */
package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Turns commit ids into JGit's.
 */
final class ShaConverter {
	private ShaConverter() {
	}

	@NotNull
	static ObjectId toObjectId(@NotNull ShaSource sha) {
		return sha instanceof Sha ? ((Sha) sha).getId() : ObjectId.fromString(sha.getSha());
	}
}
