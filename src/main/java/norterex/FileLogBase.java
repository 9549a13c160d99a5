package norterex;

/**
 * Where a file's log starts: by default at the current revision (HEAD, or hg's working
 * directory parent).
 */
public enum FileLogBase {
	DEFAULT
}
