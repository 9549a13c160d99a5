package norterex;

/**
 * What becomes of a repository operation that stopped on conflicts.
 */
public enum ConflictPolicy {
	/**
	 * The conflicts stay for the user to resolve.
	 */
	KEEP,
	/**
	 * The operation is aborted and the branch is left as it was.
	 */
	ABORT
}
