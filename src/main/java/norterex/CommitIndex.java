/*
 * Holds a repository's parsed commits, keyed by ID, behind one shared RevWalk. of hands out an
 * index, reusing one per git directory when the cache setting is on. get returns a stored entry or
 * parses the commit anew, and put is the only way entries enter the map. get and put lock the
 * index.
 */
package norterex;

import java.io.File;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * The parsed commits of a repository by id, read on demand. With log.graph.filterCommitCache on,
 * the index of an open repository is kept for its later loads; otherwise each load reads afresh.
 */
final class CommitIndex {
	private static final LogGraphFilterCacheProp CACHE_PROP = new LogGraphFilterCacheProp();
	private static final Map<File, CommitIndex> CACHED = new HashMap<>();

	@NotNull
	private final Repository repository;
	@NotNull
	private final RevWalk walk;
	private final Map<ShaSource, CommitInfo> commits = new HashMap<>();

	private CommitIndex(@NotNull Repository repository) {
		this.repository = repository;
		this.walk = new RevWalk(repository);
	}

	@NotNull
	static synchronized CommitIndex of(@NotNull Repository repository) {
		// With caching off, every cached index is dropped and each call gets a new, empty index.
		if (!CACHE_PROP.get()) {
			CACHED.clear();
			return new CommitIndex(repository);
		}
		final CommitIndex cached = CACHED.get(repository.getDirectory());
		// Reused only for the very same Repository object; a different object for the same
		// directory replaces the cached index.
		if (cached != null && cached.repository == repository) {
			return cached;
		}
		final CommitIndex index = new CommitIndex(repository);
		CACHED.put(repository.getDirectory(), index);
		return index;
	}

	@NotNull
	synchronized CommitInfo get(@NotNull ShaSource sha) {
		final CommitInfo info = commits.get(sha);
		if (info != null) {
			return info;
		}
		try {
			// The freshly parsed commit is not stored; only put adds it to the map.
			return new RevCommitSource(walk.parseCommit(ShaConverter.toObjectId(sha)), null, this, walk);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	synchronized void put(@NotNull RevCommitSource source) {
		commits.put(new Sha(source.getCommit()), source);
	}
}
