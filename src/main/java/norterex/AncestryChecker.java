package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CancellationException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether one commit is an ancestor of another (or the same commit), and finds merge bases.
 */
public final class AncestryChecker {
	@NotNull
	private final Repository repository;
	private ShaSource source;
	private ShaSource target;

	private AncestryChecker(@NotNull Repository repository) {
		this.repository = repository;
	}

	@NotNull
	public static AncestryChecker forContext(@NotNull ViewContext context) {
		return new AncestryChecker(context.getRepository());
	}

	/**
	 * The commit that is asked about.
	 */
	public void setSource(@NotNull ShaSource source) {
		this.source = source;
	}

	/**
	 * The commit whose history is searched.
	 */
	public void setTarget(@NotNull ShaSource target) {
		this.target = target;
	}

	/**
	 * Whether the source is the target or one of its ancestors.
	 */
	public boolean isAncestor(@NotNull ProgressMonitor monitor) {
		return isAncestor(repository, source.getSha(), target.getSha(), monitor);
	}

	/**
	 * Whether ancestor is the commit or one of its ancestors.
	 */
	public static boolean isAncestor(@NotNull ShaNames commit, @NotNull ShaNames ancestor, @NotNull ViewContext context, @NotNull ProgressMonitor monitor) {
		return isAncestor(context.getRepository(), ancestor.getFullSha(), commit.getFullSha(), monitor);
	}

	/**
	 * The best common ancestor of the two commits, null if they have none.
	 */
	@Nullable
	public static ShaSource findMergeBase(@NotNull ShaSource first, @NotNull ShaSource second, @NotNull Repository repository, @NotNull ProgressMonitor monitor) {
		checkCancelled(monitor);
		try (RevWalk walk = new RevWalk(repository)) {
			walk.setRevFilter(RevFilter.MERGE_BASE);
			walk.markStart(walk.parseCommit(resolve(repository, first.getSha())));
			walk.markStart(walk.parseCommit(resolve(repository, second.getSha())));
			final RevCommit base = walk.next();
			return base != null ? Ref.commit(base.name()) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean isAncestor(@NotNull Repository repository, @NotNull String ancestor, @NotNull String commit, @NotNull ProgressMonitor monitor) {
		checkCancelled(monitor);
		try (RevWalk walk = new RevWalk(repository)) {
			return walk.isMergedInto(walk.parseCommit(resolve(repository, ancestor)), walk.parseCommit(resolve(repository, commit)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@NotNull
	private static ObjectId resolve(@NotNull Repository repository, @NotNull String revision) throws IOException {
		final ObjectId id = repository.resolve(revision + "^{commit}");
		if (id == null) {
			throw new IOException("'" + revision + "' is no commit.");
		}
		return id;
	}

	private static void checkCancelled(@NotNull ProgressMonitor monitor) {
		if (monitor.isCancelled()) {
			throw new CancellationException();
		}
	}
}
