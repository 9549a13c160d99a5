package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An operation refused to run because the working tree or the index has uncommitted changes.
 */
public class DirtyWorkingTreeException extends StreamException {

	public DirtyWorkingTreeException(@NotNull String message) {
		super(message);
	}
}
