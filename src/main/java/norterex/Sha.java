package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A commit by its object ID, equal by that ID; the commit net keys its nodes by it.
 */
public final class Sha implements ShaSource {
	@NotNull
	private final ObjectId id;

	public Sha(@NotNull AnyObjectId id) {
		this.id = id.copy();
	}

	@NotNull
	public ObjectId getId() {
		return id;
	}

	@Override
	public String getSha() {
		return id.name();
	}

	/**
	 * The full hexadecimal ID.
	 */
	@NotNull
	public String name() {
		return id.name();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Sha && ((Sha) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.name();
	}
}
