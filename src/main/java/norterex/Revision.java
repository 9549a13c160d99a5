package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision as the user gave it: a commit id, a ref name or an expression git resolves.
 */
public final class Revision {
	private final String spec;

	public Revision(@NotNull String spec) {
		this.spec = spec;
	}

	@NotNull
	public String getSpec() {
		return spec;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Revision && ((Revision) o).spec.equals(spec);
	}

	@Override
	public int hashCode() {
		return spec.hashCode();
	}

	@Override
	public String toString() {
		return spec;
	}
}
