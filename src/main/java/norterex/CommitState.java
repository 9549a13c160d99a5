package norterex;

/**
 * Whether a Log commit is on a remote already, would be pushed, or was not checked.
 */
public enum CommitState {
	pushed, pushable, unknown
}
