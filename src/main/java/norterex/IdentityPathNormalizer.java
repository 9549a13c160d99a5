/*
 * Normalizer that returns every path unchanged, for case-sensitive keys.
 */
package norterex;

class IdentityPathNormalizer extends PathNormalizer {

	@Override
	public RepoPath normalize(RepoPath repoPath) {
		return repoPath;
	}
}
