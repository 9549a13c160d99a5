package norterex;

/**
 * The version control system of a repository.
 */
public enum VcsKind {
	GIT,
	HG
}
