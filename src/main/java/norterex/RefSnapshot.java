package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a repository as they were when it was read: its local and remote-tracking branches
 * and its tags.
 */
public final class RefSnapshot {
	@NotNull
	private final Set<Ref> refs;
	/** The commit of each ref (tags peeled), for refs that point to one. */
	@NotNull
	private final Map<Ref, Sha> commits;
	/** The commit of HEAD, null if HEAD does not resolve. */
	@Nullable
	private final Sha head;

	private RefSnapshot(@NotNull Set<Ref> refs, @NotNull Map<Ref, Sha> commits, @Nullable Sha head) {
		this.refs = Collections.unmodifiableSet(refs);
		this.commits = Collections.unmodifiableMap(commits);
		this.head = head;
	}

	/**
	 * No refs at all.
	 */
	@NotNull
	public static RefSnapshot empty() {
		return new RefSnapshot(new LinkedHashSet<>(), new HashMap<>(), null);
	}

	/**
	 * Reads the repository's branches and tags.
	 */
	@NotNull
	public static RefSnapshot read(@NotNull Repository repository) {
		final Set<Ref> refs = new LinkedHashSet<>();
		final Map<Ref, Sha> commits = new HashMap<>();
		final ObjectId headId;
		try {
			for (org.eclipse.jgit.lib.Ref ref : repository.getRefDatabase().getRefsByPrefix(Ref.HEADS, Ref.REMOTES, Ref.TAGS)) {
				refs.add(Ref.of(ref.getName()));
				final org.eclipse.jgit.lib.Ref peeled = repository.getRefDatabase().peel(ref);
				final ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
				if (id != null) {
					commits.put(Ref.of(ref.getName()), new Sha(id));
				}
			}
			headId = repository.resolve(Ref.HEAD.getFullName() + "^{commit}");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new RefSnapshot(refs, commits, headId != null ? new Sha(headId) : null);
	}

	/**
	 * The local and remote-tracking branches and the tags.
	 */
	@NotNull
	public Set<Ref> getBranches() {
		return refs;
	}

	/**
	 * The refs (same as {@link #getBranches()}).
	 */
	@NotNull
	public Set<Ref> getRefs() {
		return refs;
	}

	/**
	 * The commits the refs point to.
	 */
	@NotNull
	public Set<Sha> getCommits() {
		return new HashSet<>(commits.values());
	}

	/**
	 * The commit of the ref, null if it has none here.
	 */
	@Nullable
	public Sha getCommit(@Nullable Ref ref) {
		return ref != null ? commits.get(ref) : null;
	}

	/**
	 * HEAD, or null if it does not resolve to a commit.
	 */
	@Nullable
	public Ref getHead() {
		return head != null ? Ref.HEAD : null;
	}

	@Nullable
	public Sha getHeadId() {
		return head;
	}

	/**
	 * The commit of the named ref, null if unknown.
	 */
	@Nullable
	public Sha getRefTarget(@NotNull RefName refName) {
		return commits.get(refName);
	}

	/**
	 * The commits the ref's reflog has recorded (empty if it has no reflog).
	 */
	@NotNull
	public static Set<Sha> getReflogCommits(@NotNull Ref ref, @NotNull Repository repository) {
		final Set<Sha> result = new HashSet<>();
		try {
			final ReflogReader reader = repository.getReflogReader(ref.getFullName());
			if (reader != null) {
				for (ReflogEntry entry : reader.getReverseEntries()) {
					if (!entry.getNewId().equals(ObjectId.zeroId())) {
						result.add(new Sha(entry.getNewId()));
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return result;
	}
}
