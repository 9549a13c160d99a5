package norterex;

/**
 * What a Log row shows: a commit, or the working tree.
 */
public enum NodeType {
	DEFAULT, WORKING_TREE
}
