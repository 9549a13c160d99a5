package norterex;

/**
 * What is opened for a file given from outside: its log, its blame, or Deep Git on it.
 */
public enum OpenAction {
	log,
	blame,
	deepGit
}
