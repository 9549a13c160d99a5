package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stashes of a repository: for each stash's commits (the stash, its index and untracked-files
 * commits) the stash they belong to and the commit the stash was made on.
 */
final class StashIndex {
	private final Map<ShaSource, ShaSource> parents = new HashMap<>();
	private final Map<ShaSource, ShaSource> bases = new HashMap<>();
	private final Map<ShaSource, StashInfo> infos = new HashMap<>();

	@NotNull
	static StashIndex read(@NotNull Repository repository) {
		final StashIndex store = new StashIndex();
		try {
			int index = 0;
			for (RevCommit stash : Git.wrap(repository).stashList().call()) {
				final Sha id = new Sha(stash);
				final Sha base = new Sha(stash.getParent(0));
				store.infos.put(id, new StashInfo("stash@{" + index++ + "}", id));
				store.parents.put(id, id);
				store.bases.put(id, base);
				for (int i = 1; i < stash.getParentCount(); i++) {
					store.parents.put(new Sha(stash.getParent(i)), id);
					store.bases.put(new Sha(stash.getParent(i)), base);
				}
			}
		} catch (GitAPIException e) {
			throw new IllegalStateException(e);
		}
		return store;
	}

	/**
	 * The stash the commit belongs to, or null.
	 */
	@Nullable
	ShaSource getParent(@NotNull ShaSource commit) {
		return parents.get(commit);
	}

	/**
	 * The commit the commit's stash was made on.
	 */
	@Nullable
	ShaSource getBase(@NotNull ShaSource commit) {
		return bases.get(commit);
	}

	@Nullable
	StashInfo getInfo(@NotNull ShaSource stash) {
		return infos.get(stash);
	}

	/**
	 * The stashes' commits.
	 */
	@NotNull
	Set<ShaSource> getStashes() {
		return infos.keySet();
	}
}
