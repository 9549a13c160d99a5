package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a fixed set of named values; a value shows as its name.
 */
public abstract class PQ {

	private final String name;

	protected PQ(@NotNull String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
