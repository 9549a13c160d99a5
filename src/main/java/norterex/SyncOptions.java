package norterex;

/**
 * What Git-Flow does with a local branch that is behind its remote counterpart when it prepares
 * the branch for an operation.
 */
public enum SyncOptions {
	/**
	 * The operation stops, unless it asks for a fast-forward itself.
	 */
	STRICT,
	/**
	 * The local branch is fast-forwarded to its remote counterpart.
	 */
	FAST_FORWARD
}
