package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the index of a repository holds unresolved conflicts.
 */
public final class ConflictStatus {
	/**
	 * RESOLVED: a merge, rebase or the like is under way without conflicts left; CONFLICTED: the
	 * index holds conflicting entries.
	 */
	public enum State {
		RESOLVED,
		CONFLICTED;

		public boolean isConflicted() {
			return this == CONFLICTED;
		}
	}

	@NotNull
	private final State state;

	public ConflictStatus(@NotNull State state) {
		this.state = state;
	}

	@NotNull
	public State getState() {
		return state;
	}

	@Override
	public String toString() {
		return state.toString();
	}
}
