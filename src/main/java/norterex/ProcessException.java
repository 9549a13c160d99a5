package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A started program could not be run or ended with a failure exit code.
 */
public class ProcessException extends Exception {
	private final int exitCode;

	/**
	 * @param exitCode the program's exit code, -1 if it could not be run
	 */
	public ProcessException(@NotNull String message, int exitCode, @Nullable Throwable cause) {
		super(message, cause);
		this.exitCode = exitCode;
	}

	public int getExitCode() {
		return exitCode;
	}
}
