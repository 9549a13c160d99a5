package norterex;

/**
 * How blame attributes lines: whether changes of whitespace only are ignored.
 */
public final class BlameOptions {
	/**
	 * The preference: "true" to ignore whitespace changes.
	 */
	public static final String IGNORE_WHITESPACE = "blame.ignoreWhitespace";

	private final boolean ignoreWhitespace;

	public BlameOptions(boolean ignoreWhitespace) {
		this.ignoreWhitespace = ignoreWhitespace;
	}

	public boolean isIgnoreWhitespace() {
		return ignoreWhitespace;
	}
}
