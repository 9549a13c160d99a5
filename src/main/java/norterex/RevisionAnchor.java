package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log that starts at a given revision.
 */
public final class RevisionAnchor {
	private final Revision revision;

	public RevisionAnchor(@NotNull Revision revision) {
		this.revision = revision;
	}

	@NotNull
	public Revision getRevision() {
		return revision;
	}
}
