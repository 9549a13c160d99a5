package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The stash chains of a page by the commit they were made on; a commit may have several.
 */
public final class StashMap {
	private final Map<ShaSource, Set> chains = new HashMap<>();

	private StashMap() {
	}

	@NotNull
	public static StashMap create() {
		return new StashMap();
	}

	public void put(@NotNull ShaSource base, @NotNull Object chain) {
		chains.computeIfAbsent(base, key -> new HashSet()).add(chain);
	}

	/**
	 * The chains made on {@code base}; empty if none.
	 */
	@NotNull
	public Set get(@NotNull ShaSource base) {
		return chains.getOrDefault(base, Collections.emptySet());
	}

	@NotNull
	public Set keys() {
		return chains.keySet();
	}
}
