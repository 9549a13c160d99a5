package norterex;

/**
 * Checked exception for failures while reading or writing repository data streams (not an
 * IOException).
 */
public class StreamException extends Exception {

	public StreamException(String message) {
		super(message);
	}

	public StreamException(Throwable cause) {
		super(cause);
	}

	public StreamException(String message, Throwable cause) {
		super(message, cause);
	}
}
