/*
 * Pairs a commit id source with a repository path as a value key. Two locations are equal only
 * when both parts are equal, and the hash combines the two parts.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ShaLocation {
	private final ShaSource shaSource;
	private final RepoPath repository;

	public ShaLocation(@NotNull ShaSource shaSource, @NotNull RepoPath repository) {
		this.shaSource = shaSource;
		this.repository = repository;
	}

	@Override
	public boolean equals(Object o) {
		// An exact class check, so a subclass instance never equals a ShaLocation.
		if (o == null || o.getClass() != ShaLocation.class) {
			return false;
		}
		ShaLocation other = (ShaLocation) o;
		return shaSource.equals(other.shaSource) && repository.equals(other.repository);
	}

	@Override
	public int hashCode() {
		return shaSource.hashCode() ^ repository.hashCode();
	}

	@Override
	public String toString() {
		return repository + "@" + shaSource;
	}

	@NotNull
	public ShaSource getShaSource() {
		return shaSource;
	}

	@NotNull
	public RepoPath getRepository() {
		return repository;
	}
}
