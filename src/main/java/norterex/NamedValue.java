package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a fixed set of named values; a value shows as its name.
 */
public abstract class NamedValue {

	private final String name;

	protected NamedValue(@NotNull String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
