package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository of the user's hosting account, known by name and clone URL.
 */
public final class HostedRepositoryEntry implements RepositoryNode {
	private final String name;
	private final String cloneUrl;

	public HostedRepositoryEntry(@NotNull String name, @NotNull String cloneUrl) {
		this.name = name;
		this.cloneUrl = cloneUrl;
	}

	@NotNull
	@Override
	public String getName() {
		return name;
	}

	@NotNull
	public String getCloneUrl() {
		return cloneUrl;
	}

	@Override
	public String toString() {
		return name + " (" + cloneUrl + ")";
	}
}
