/*
 * Base type that maps a path to a lookup key; forCaseSensitivity hands out one shared instance per
 * mode.
 */
package norterex;

public abstract class PathNormalizer {

	public static final PathNormalizer IDENTITY = new IdentityPathNormalizer();

	private static final PathNormalizer LOWER_CASE = new LowerCasePathNormalizer();

	public abstract RepoPath normalize(RepoPath repoPath);

	public static PathNormalizer forCaseSensitivity(boolean ignoreCase) {
		return ignoreCase ? LOWER_CASE : IDENTITY;
	}
}
