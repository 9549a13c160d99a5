package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository the user opened from disk.
 */
public final class RepositoryEntry implements RepositoryNode {
	private final File directory;
	private final boolean hidden;

	public RepositoryEntry(@NotNull File directory) {
		this(directory, false);
	}

	/**
	 * @param hidden whether the repository was opened only for a file of it, so that it does not
	 *               count among the recent ones
	 */
	public RepositoryEntry(@NotNull File directory, boolean hidden) {
		this.directory = directory;
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	@NotNull
	public File getDirectory() {
		return directory;
	}

	@NotNull
	@Override
	public String getName() {
		return directory.getName();
	}

	/**
	 * Whether the repository is on this machine: its directory is there.
	 */
	public boolean isLocal() {
		return directory.isDirectory();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RepositoryEntry && ((RepositoryEntry) o).directory.equals(directory);
	}

	@Override
	public int hashCode() {
		return directory.hashCode();
	}

	@Override
	public String toString() {
		return directory.getPath();
	}
}
