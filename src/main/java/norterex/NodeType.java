package norterex;

/**
 * What a Log row shows: a commit.
 */
public enum NodeType {
	DEFAULT
}
