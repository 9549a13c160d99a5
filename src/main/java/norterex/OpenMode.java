package norterex;

/**
 * How a file window opens: as a window of its own.
 */
public enum OpenMode {
	STANDALONE
}
