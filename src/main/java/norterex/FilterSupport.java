package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the Log's rows: walks a repository's commits through its {@link CommitNet} with
 * {@link CommitTimeWalker} and {@link CommitFilterVisitor}, and lays them out with
 * {@link CommitGraphLayout}.
 */
public final class FilterSupport {
	private static final LogGraphMaxFilteredCommitsProp MAX_FILTERED_PROP = new LogGraphMaxFilteredCommitsProp();

	private FilterSupport() {
	}

	/**
	 * Loads the first {@code count} commits (at most log.graph.maxFilteredCommits) reachable from
	 * the branches, tags and stashes, newest first, and lays them out: the working-tree row on top
	 * (with the merge or bisect state), each stash right before the commit it was made on. Updates
	 * {@code net} first, so it runs on the UI thread.
	 *
	 * @param selectedIds the ids of the commits to mark selected
	 * @param shallows    null for all commits, or the commits whose lines alone are shown
	 * @param listener    gets intermediate layouts of long walks
	 * @return the page; {@link Model#getNodes()} are its rows, {@link Model#isTruncated()} tells
	 * whether more commits follow
	 */
	@NotNull
	public static CommitGraphLayout load(@NotNull CommitNet net, @NotNull Repository repository, int count, @NotNull Set selectedIds, @Nullable Set shallows,
			@NotNull LayoutListener listener, @NotNull ProgressMonitor progress) {
		final RefSnapshot refs = RefSnapshot.read(repository);
		final StashIndex stashes = StashIndex.read(repository);
		final RepositoryContext context = new RepositoryContext(repository);
		net.update(refs, RepositoryConfig.read(repository, refs), stashes.getStashes(), new CommitSource(context), context, progress);

		final Set starts = new LinkedHashSet(refs.getCommits());
		starts.addAll(stashes.getStashes());
		final Heads heads = new Heads(refs.getHeadId(), new HashSet(refs.getCommits()), stashes.getStashes(), Planner.of(repository));
		final RepositoryRoot root = new RepositoryRoot(repository.isBare() ? repository.getDirectory() : repository.getWorkTree());
		final ParentCollector collector = new ParentCollector();
		final CommitIndex index = CommitIndex.of(repository);
		final FilterOptions options = new FilterOptions(LayoutMode.DATE, count);
		final FilterSet filters = new FilterSet(shallows);
		final long[] counters = new long[1];
		final boolean[] complete = {true};
		try (RevWalk revWalk = new RevWalk(repository)) {
			final CommitFilterVisitor visitor = new CommitFilterVisitor(stashes, true, new RefNames(refs), selectedIds, refs.getHeadId(), true, false, revWalk, index, revWalk, index,
					progress, StashMap.create(), new HashMap(), Ref.HEAD, collector, listener, root, options, LayoutSettings.defaults(), heads, WorkingTreeRef.DEFAULT,
					LayoutAlgorithm.create(), filters, null, counters, (sha, flags) -> collector.getSize() >= count, MAX_FILTERED_PROP.get(), complete);
			net.execute(graph -> {
				final List roots = new ArrayList();
				for (Object id : starts) {
					final TopoEntry entry = graph.getCommitEntry((ShaSource) id);
					if (entry != null) {
						roots.add(entry);
					}
				}
				graph.walk(starts, new CommitTimeWalker(roots, visitor, index));
				return null;
			});
		}
		return buildLayout(root, collector.getCommits(), options.getMode(), count, !complete[0], true, collector.getSize(), Collections.emptySet(), LayoutSettings.defaults(),
				selectedIds, true, heads, WorkingTreeRef.DEFAULT, LayoutAlgorithm.create(), filters, null, progress, counters);
	}

	/**
	 * Registers a walked commit by its id.
	 */
	static void registerCommit(@NotNull CommitNode commit, @NotNull StashMap stashes, @NotNull StashMap stashes2, @NotNull Map mapping, @Nullable Ref headRef, @NotNull TopoGraphView graph) {
		mapping.put(commit.getId(), commit);
	}

	/**
	 * Lays out the collected commits as a page; {@code counters[0]} counts the layouts made.
	 */
	@NotNull
	static CommitGraphLayout buildLayout(@NotNull RepositoryRoot repository, @NotNull List commits, @NotNull LayoutMode mode, int count, boolean truncated, boolean parseHistory, int size,
			@NotNull Set unseenIds, @NotNull LayoutSettings layoutSettings, @NotNull Set selectedIds, boolean firstPage, @NotNull Heads heads, @NotNull WorkingTreeRef workingTreeRef,
			@NotNull LayoutAlgorithm layoutAlgorithm, @NotNull FilterSet filters, @Nullable SourceLayout sourceLayout, @NotNull ProgressMonitor progress, @NotNull long[] counters) {
		final CommitGraphLayout layout = new CommitGraphLayout(repository, new ArrayList(commits), unseenIds, heads.getStashes(), firstPage, truncated, true, Collections.emptySet(),
				layoutSettings, heads, workingTreeRef, layoutAlgorithm, heads.getTips(), sourceLayout);
		layout.layout(LayoutInput.empty(), new Layout(mode), filters.getShallows(), false, StatLog.NONE);
		counters[0]++;
		return layout;
	}
}
