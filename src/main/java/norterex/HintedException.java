package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A failure that comes with a hint telling the user how to go on.
 */
public class HintedException extends StreamException {

	public HintedException(@NotNull String message, @NotNull String hint) {
		super(message, hint);
	}
}
