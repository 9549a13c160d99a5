/*
 * Hash map keyed by RepoPath that passes every key through a normalizer chosen by case
 * sensitivity, so put, get and containsKey agree on one key form.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PathMap {

	private final PathNormalizer normalizer;
	private final Map map = new HashMap();

	public PathMap(boolean ignoreCase) {
		normalizer = PathNormalizer.forCaseSensitivity(ignoreCase);
	}

	/**
	 * Returns the stored normalized keys, which are lower-cased when case is ignored.
	 */
	public Set keys() {
		return map.keySet();
	}

	public Object get(RepoPath path) {
		return map.get(normalizer.normalize(path));
	}

	public Collection values() {
		return map.values();
	}

	public void put(RepoPath key, Object value) {
		map.put(normalizer.normalize(key), value);
	}

	public boolean containsKey(RepoPath path) {
		return map.containsKey(normalizer.normalize(path));
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}
}
