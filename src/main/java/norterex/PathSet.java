/*
 * Set of paths compared by normalized form, where each key maps to the latest original path added.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

public class PathSet {

	private final PathNormalizer normalizer;
	private final Map paths = new HashMap();

	public PathSet(PathNormalizer normalizer) {
		this.normalizer = normalizer;
	}

	public boolean contains(RepoPath path) {
		return paths.containsKey(normalizer.normalize(path));
	}

	/**
	 * True only when no path with the same normalized form was stored before; otherwise the stored
	 * original is replaced.
	 */
	public boolean add(RepoPath path) {
		return paths.put(normalizer.normalize(path), path) == null;
	}
}
