package norterex;

/**
 * Checked exception for failures while reading or writing repository data streams (not an
 * IOException).
 */
public class StreamException extends Exception {

	private String hint;

	public StreamException(String message) {
		super(message);
	}

	public StreamException(Throwable cause) {
		super(cause);
	}

	public StreamException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param hint tells the user how to go on
	 */
	public StreamException(String message, String hint) {
		super(message);
		this.hint = hint;
	}

	/**
	 * How the user may go on, or null.
	 */
	public String getHint() {
		return hint;
	}
}
