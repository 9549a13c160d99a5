/*
 * Normalizer that maps each path to its lower-cased form for case-insensitive keys.
 */
package norterex;

class LowerCasePathNormalizer extends PathNormalizer {

	@Override
	public RepoPath normalize(RepoPath repoPath) {
		return repoPath.normalizeCase();
	}
}
