/*
 * Groups a snapshot's refs by the commit each points to, once, in the constructor; refs with no
 * commit in the snapshot are left out.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The refs pointing to each commit, for the Log's ref labels.
 */
final class RefNames {
	private final Map<ShaSource, List<Ref>> names = new HashMap<>();

	RefNames(@NotNull RefSnapshot refs) {
		for (Ref ref : refs.getRefs()) {
			final Sha commit = refs.getCommit(ref);
			if (commit != null) {
				names.computeIfAbsent(commit, key -> new ArrayList<>()).add(ref);
			}
		}
	}

	@NotNull
	List<Ref> getNames(@NotNull ShaSource commit) {
		// A commit no ref points to gets a shared, unmodifiable empty list.
		return names.getOrDefault(commit, Collections.emptyList());
	}
}
