package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stash as the Log shows it: its name (stash@{0}) and its commit.
 */
public final class StashInfo {
	@NotNull
	private final String name;
	@NotNull
	private final ShaSource stash;

	StashInfo(@NotNull String name, @NotNull ShaSource stash) {
		this.name = name;
		this.stash = stash;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public ShaSource getStash() {
		return stash;
	}
}
