package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a {@link CommitSource} with their commits at one moment, equal by them; the commit
 * net rebuilds itself when this changes.
 */
public final class RefState {
	@NotNull
	private final Set<?> entries;

	private RefState(@NotNull Set<?> entries) {
		this.entries = Collections.unmodifiableSet(new HashSet<>(entries));
	}

	/**
	 * The state of these entries (each a ref with its commit).
	 */
	@NotNull
	public static RefState of(@NotNull Set<?> entries) {
		return new RefState(entries);
	}

	/**
	 * Whether the source's cache holds the whole repository, so that a walk sees every commit of
	 * it; a state read from refs only does not.
	 */
	public boolean isWholeCache() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RefState && ((RefState) o).entries.equals(entries);
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}
}
