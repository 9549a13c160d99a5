package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads revisions given as text.
 */
public final class Revisions {
	private Revisions() {
	}

	/**
	 * Whether the text can name a revision: a (short) commit id, HEAD with an optional ~n or ^n,
	 * or a valid branch or tag name.
	 */
	public static boolean isRevision(@NotNull String spec) {
		return spec.matches("[0-9a-fA-F]{4,40}") || spec.matches("HEAD([~^][0-9]*)*")
				|| org.eclipse.jgit.lib.Repository.isValidRefName(Ref.HEADS + spec);
	}

	@NotNull
	public static Revision parse(@NotNull String spec) {
		Assertions.assertTrue(isRevision(spec), "no revision: " + spec);
		return new Revision(spec);
	}
}
