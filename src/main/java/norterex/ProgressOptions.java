package norterex;

/**
 * How a repository operation shows its progress; {@link #NONE} shows none.
 */
public enum ProgressOptions {
	NONE
}
