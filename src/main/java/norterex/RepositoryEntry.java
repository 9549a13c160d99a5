package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository the user opened from disk.
 */
public final class RepositoryEntry implements RepositoryNode {
	private final File directory;

	public RepositoryEntry(@NotNull File directory) {
		this.directory = directory;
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
