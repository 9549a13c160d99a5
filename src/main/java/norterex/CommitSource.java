package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * The commits of a repository for the {@link CommitNet}: loads them in topological order from the
 * refs and the wanted commits, and walks them children first.
 */
public final class CommitSource {
	@NotNull
	private final RepositoryContext repository;
	/** All loaded commits, children before parents. */
	@NotNull
	private List<WalkedCommit> commits = new ArrayList<>();
	/** The loaded commits' IDs, and the refs they were loaded from (null before the first load). */
	@NotNull
	private Set<Sha> loaded = new HashSet<>();
	private RefState loadedState;
	private int loadedRefCount;

	public CommitSource(@NotNull RepositoryContext repository) {
		this.repository = repository;
	}

	/**
	 * The name of the repository, for logs.
	 */
	@NotNull
	public String getName() {
		return repository.getGitDir().getAbsolutePath();
	}

	/**
	 * The refs of the repository with their commits, as they are now.
	 */
	@NotNull
	public RefState getRefState() {
		return stateOf(RefSnapshot.read(repository.getRepository()));
	}

	@NotNull
	private static RefState stateOf(@NotNull RefSnapshot refs) {
		final Set<Pair<Ref, Sha>> entries = new HashSet<>();
		for (Ref ref : refs.getRefs()) {
			entries.add(new Pair<>(ref, refs.getCommit(ref)));
		}
		return RefState.of(entries);
	}

	/**
	 * Loads all commits reachable from the repository's refs and from the given commits, and
	 * returns the number of refs.
	 */
	public int load(@NotNull Set commits, @NotNull RepositoryContext repoRef, @NotNull ProgressMonitor progressMonitor) {
		final Repository repo = repoRef.getRepository();
		final RefSnapshot refs = RefSnapshot.read(repo);
		final RefState state = stateOf(refs);
		if (state.equals(loadedState) && loaded.containsAll(toShas(commits))) {
			// Nothing new: the same records (and topological indices) stay, as the net holds them.
			return loadedRefCount;
		}
		final List<RevCommit> ordered = new ArrayList<>();
		boolean cancelled = false;
		try (RevWalk walk = new RevWalk(repo)) {
			walk.sort(RevSort.TOPO);
			final Set<Sha> starts = new HashSet<>(refs.getCommits());
			starts.addAll(toShas(commits));
			for (Sha start : starts) {
				try {
					final RevObject object = walk.peel(walk.parseAny(start.getId()));
					if (object instanceof RevCommit) {
						walk.markStart((RevCommit) object);
					}
				} catch (MissingObjectException e) {
					// A commit that is gone has nothing to load.
				}
			}
			for (RevCommit commit : walk) {
				if (progressMonitor.isCancelled()) {
					cancelled = true;
					break;
				}
				ordered.add(commit);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		final List<WalkedCommit> result = new ArrayList<>(ordered.size());
		long index = ordered.size();
		for (RevCommit commit : ordered) {
			final Sha[] parents = new Sha[commit.getParentCount()];
			for (int i = 0; i < parents.length; i++) {
				parents[i] = new Sha(commit.getParent(i));
			}
			result.add(new WalkedCommit(new Sha(commit), parents, index--, commit.getCommitTime() * 1000L));
		}
		this.commits = result;
		this.loaded = new HashSet<>();
		for (WalkedCommit commit : result) {
			loaded.add(commit.getCommit());
		}
		// A cancelled load is incomplete and is done again next time.
		this.loadedState = cancelled ? null : state;
		this.loadedRefCount = refs.getRefs().size();
		return loadedRefCount;
	}

	/**
	 * Hands the loaded commits reachable from the start commits to the processor, children before
	 * parents, until it returns false.
	 */
	public void walk(@NotNull Set startCommits, @NotNull CommitProcessor processor) {
		final Set<Sha> wanted = toShas(startCommits);
		for (Iterator<WalkedCommit> it = commits.iterator(); it.hasNext() && !wanted.isEmpty();) {
			final WalkedCommit commit = it.next();
			if (!wanted.remove(commit.getCommit())) {
				continue;
			}
			for (Sha parent : commit.getParents()) {
				wanted.add(parent);
			}
			if (!processor.process(commit)) {
				return;
			}
		}
	}

	@NotNull
	private static Set<Sha> toShas(@NotNull Set<?> commits) {
		final Set<Sha> result = new HashSet<>();
		for (Object commit : commits) {
			result.add(commit instanceof Sha ? (Sha) commit : new Sha(ObjectId.fromString(((ShaSource) commit).getSha())));
		}
		return result;
	}
}
