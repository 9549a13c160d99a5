package norterex;

/**
 * How the Log orders its commits: by date (children first, newest first) or as a tree (each
 * commit followed by its first-parent line).
 */
public enum LayoutMode {
	DATE, TREE
}
