package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One environment variable: its name, spelled as the environment spells it, and its value.
 */
public final class EnvEntry {

	@NotNull
	private final String name;
	@NotNull
	private final String value;

	public EnvEntry(@NotNull String name, @NotNull String value) {
		this.name = name;
		this.value = value;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
