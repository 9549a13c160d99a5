package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.transport.RemoteConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNet {

	private static final Logger LOG = LoggerFactory.getLogger("norterex.commitnet");
	private static final Logger STATISTICS_LOG = LoggerFactory.getLogger("norterex.statistics.commitnet");

	/**
	 * Defaults to on only for debug runs in development; gates the full consistency check at the
	 * end of update, which walks every node and map entry.
	 */
	private static final boolean ASSERTIONS_ENABLED = Settings.getBoolean("commit.graph.assertions", Environment.isDevelopment() && Environment.isDebug());

	/**
	 * No restart is needed because update() re-reads this value on every call and clears the net
	 * when it changes.
	 */
	private static final BooleanProperty IGNORE_MIRROR_REMOTES_PROP = new @QPropDescB(key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false, desc =
			"By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable'" +
						" state (and related states).") CommitNetIgnoreMirrorRemotesProp();

	/**
	 * Reads the live property value, which can differ from the value the net was last built with.
	 */
	public static boolean isIgnoreMirrorRemotes() {
		return IGNORE_MIRROR_REMOTES_PROP.getValue();
	}

	/**
	 * Returns the infos which the provider knows for the given commits.
	 */
	public static Set getCommitInfos(@NotNull Collection commits, @NotNull CommitInfoProvider provider) {
		// Commits the provider knows nothing about are skipped, and duplicate infos collapse in
		// the set.
		Set infos = new HashSet();
		for (Iterator it = commits.iterator(); it.hasNext();) {
			ShaSource commit = (ShaSource) it.next();
			CommitInfo info = provider.getInfo(commit);
			if (info != null) infos.add(info);
		}
		return infos;
	}

	// ----------------------------------------------------

	/** Commits which have been passed to the net so far. */
	private final Set	pendingCommits	= new HashSet();
	/** Nodes of all encountered commits, by commit. */
	final Map		nodesByCommit	= new HashMap();
	/** Object resolution states of all refs for change diffing. */
	private final Map		previousStates	= new HashMap();
	/** Divergence states by branch ref. */
	final Map	branchStates	= new HashMap();
	/** All nodes, ordered by their index. */
	final SortedSet			nodes			= new TreeSet(new TopoEntryComparator());
	final CommitNetStatistics				stats			= new CommitNetStatistics();
	/** The repository state as given to the last {@link #update} call. */
	RefSnapshot repoState;
	/** The ref state of the commit source at the last {@link #update} call. */
	private RefState refState;
	/** The options used by {@link #update} last time. */
	RepositoryConfig options		= RepositoryConfig.empty();
	/** Set of objects which can be reached via reflog. */
	Set<Sha>				reachableRefs	= Collections.emptySet();

	/**
	 * -1 means no update has run yet, so the first update never counts as a ref-count change and
	 * never triggers a full rebuild.
	 */
	private int					lastRefCount	= -1;

	private boolean			ignoreMirrorRemotes;

	public CommitNet() {
		// Remembered so that update can detect a later toggle of the property.
		ignoreMirrorRemotes = IGNORE_MIRROR_REMOTES_PROP.getValue();
		clearState();
	}

	/**
	 * Executes a {@link TopoTask} on the commit net.
	 */
	public synchronized Object execute(@NotNull TopoTask command) {
		UiThread.checkThread();

		return command.run(new LiveTopoGraphView(this));
	}

	/**
	 * Updates the net using additional commits, ref states and pooling source.
	 */
	public synchronized void update(@NotNull RefSnapshot repoState, @NotNull RepositoryConfig options, @NotNull Set commitsToUpdate,
			@NotNull CommitSource poolingSource, @NotNull RepositoryContext repoRef, @NotNull ProgressMonitor progressMonitor) {
		UiThread.checkThread();

		Stopwatch timer = new Stopwatch();

		final boolean newIgnoreMirrorRemotes = IGNORE_MIRROR_REMOTES_PROP.getValue();
		if (newIgnoreMirrorRemotes != ignoreMirrorRemotes) {
			// Reachability flags and divergence counts were computed with the old mirror setting,
			// so none of them can be kept.
			clearState();
		}
		ignoreMirrorRemotes = newIgnoreMirrorRemotes;

		// Snapshot taken before adding the new commits; whole-cache mode below applies only if the
		// pending set actually grew.
		Set oldPending = new HashSet(pendingCommits);
		Set interestingCommits = CollectionUtils.union(repoState.getCommits(), commitsToUpdate);
		pendingCommits.addAll(interestingCommits);
		RefState newRefState = poolingSource.getRefState();
		// The whole accumulated pending set is loaded, not just the commits of this call.
		int refCount = poolingSource.load(pendingCommits, repoRef, progressMonitor);

		boolean wholeCache = newRefState.isWholeCache() && !pendingCommits.equals(oldPending);

		// Rebuild the net fully if the ref count or the ref state has changed since the last update.
		boolean fullRebuild = lastRefCount >= 0 && (refCount != lastRefCount || !newRefState.equals(refState));
		if (fullRebuild) {
			LOG.debug("Rebuilding Commit Net for " + poolingSource.getName());
			stats.rebuilds++;
			reset();
			// reset() cleared the pending commits, so this call's commits must be added back.
			pendingCommits.addAll(interestingCommits);
		}
		lastRefCount = refCount;

		// Taken after a possible reset, so after a rebuild this is the empty state and every ref
		// of the new state shows up in the diff.
		RefSnapshot lastRepoState = this.repoState;

		// Store the new object resolution states.
		this.repoState = repoState;
		this.options = options;
		refState = newRefState;

		// Compute the changed commits and refs compared to the previous repository state.
		Pair repoDiff = CommitNet.diffRepos(repoState, lastRepoState);

		Set changedCommits = new HashSet();

		// Commits of the diff are always walked, the others only if they are not contained in the net yet.
		Set<ShaSource> commitsToQuery =	new HashSet((Collection) repoDiff.getFirst());
		for (Iterator it = commitsToUpdate.iterator(); it.hasNext();) {
			ShaSource shaSource = (ShaSource) it.next();
			TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(shaSource);
			if (node == null || node.node == null) {
				commitsToQuery.add(shaSource);
			}
		}

		// Walk reachable graph from the given commits.
		poolingSource.walk(pendingCommits, new TopoNodeProcessor(this, commitsToQuery, changedCommits, wholeCache));

		if (wholeCache) {
			stats.wholeCacheUpdates++;

			// Everything not affected by pooling the source is stale and must be removed.
			nodes.retainAll(changedCommits);
			// Iterates over a copy of the keys so entries can be removed from the map while
			// looping; changedCommits holds the nodes the walk touched.
			for (Iterator it = new HashSet<ShaSource>(nodesByCommit.keySet()).iterator(); it.hasNext();) {
				ShaSource commit = (ShaSource) it.next();
				final TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(commit);
				if (!changedCommits.contains(node)) {
					nodesByCommit.remove(commit);
				}
			}
		}

		long timeWalkNodes = timer.lap();

		// Assign the refs to the nodes of the changed commits.
		
		final Set<ShaSource> changedRefCommits = (Set) repoDiff.getFirst();
		
		final Map<ShaSource, List<Ref>> refsByChangedCommit = CommitNet.groupByCommit(repoState, changedRefCommits);

		final Set<ShaSource> missingCommits = new HashSet();
		for (final Iterator<ShaSource> it = changedRefCommits.iterator(); it.hasNext();) {
			final ShaSource commit = it.next();

			TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(commit);
			if (node == null) {
				LOG.debug("No node for commit '" + commit + "' found.");
				missingCommits.add(commit);
				continue;
			}

			List<Ref> refsOfCommit = refsByChangedCommit.get(commit);
			// A commit in the diff may no longer carry any ref, and then its node gets an empty
			// list.
			if (refsOfCommit == null) refsOfCommit = Collections.emptyList();

			// Ref lists are sorted the same way by groupByCommit, so an equal list would mean the
			// commit was in the diff without any change.
			Assertions.assertTrue(!node.refs.equals(refsOfCommit));

			node.refs = refsOfCommit;
		}

		// Search for branch nodes with changed states to update divergence.
		final List affectedBranches = new ArrayList();
		// Both the old and the new commit of a moved branch are collected, because reachability
		// can change at either position.
		for (final Iterator it = ((Set) repoDiff.getSecond()).iterator(); it.hasNext();) {
			final Ref ref = (Ref) it.next();
			if (ref.isBranch() || ref.isRemote()) {
				final ShaSource commit = repoState.getCommit(ref);
				if (commit != null) {
					TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(commit);
					if (node != null) {
						affectedBranches.add(node);
					} else {
						// A branch commit without a node must be one already recorded as missing
						// above.
						Assertions.assertTrue(missingCommits.contains(commit));
					}
				}
				final ShaSource lastCommit = lastRepoState.getCommit(ref);
				if (lastCommit != null) {
					TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(lastCommit);
					if (node != null) {
						affectedBranches.add(node);
					}
				}
			}
		}

		long timeRefs = timer.lap();

		if (affectedBranches.size() > 0) {
			updateDivergence(affectedBranches, newIgnoreMirrorRemotes);
		}

		long timeReachability = timer.lap();

		// Record line differences.
		int refCountDiverg = rebuildBranchStates(options);

		long timeDivergence = timer.lap();

		// Cache the refs which are reachable via the reflog.
		
		final Ref refHead = repoState.getHead();
		
		// Copied first because the field may still be the immutable empty set; reflog commits
		// accumulate until the state is cleared.
		reachableRefs = new HashSet<Sha>(reachableRefs);
		if (refHead != null) {
			Repository repoAccess = repoRef.getRepository();
			reachableRefs.addAll(RefSnapshot.getReflogCommits(refHead, repoAccess));
		}

		long timeReflog = timer.lap();

		// Check whether all nodes point to the right commit and to ensure that the feed backs works correctly.
		if (ASSERTIONS_ENABLED) {
			final Set<TopoCommitEntry> allNodes = new HashSet(nodes);
			// Start above any real index so the first node passes the ordering check.
			long lastIndex = Long.MAX_VALUE;
			for (final Iterator it = nodes.iterator(); it.hasNext();) {
				final TopoCommitEntry node = (TopoCommitEntry) it.next();
				Assertions.assertTrue(node.upstreamEntries == null);
				Assertions.assertTrue(node.downstreamEntries == null);
				Assertions.assertTrue(nodesByCommit.get(node.getSha()) == node);
				final long index = node.getIndex();
				Assertions.assertTrue(index < lastIndex);
				lastIndex = index;
				List<TopoCommitEntry> parentList = TopoCommitEntry.getParents(node);
				ShaSource[] parentCommits = node.parentIds;
				Sha[] oids = node.node.getParentShas();
				Assertions.assertTrue(parentList.size() == parentCommits.length);
				Assertions.assertTrue(parentList.size() == oids.length);
				for (int i = 0; i < parentList.size(); i++) {
					final TopoCommitEntry parent = (TopoCommitEntry) parentList.get(i);
					Assertions.assertTrue(allNodes.contains(parent));
					Assertions.assertTrue(node.getIndex() > parent.getIndex());

					final ShaSource shaSource = parent.getSha();
					// The commits are layed redundant in the nodes and edges and still must remain equal:
					Assertions.assertTrue(shaSource.equals(parentCommits[i]));
					Assertions.assertTrue(shaSource.equals(oids[i]));
				}
			}
			for (final Iterator it = nodesByCommit.keySet().iterator(); it.hasNext();) {
				final ShaSource commit = (ShaSource) it.next();
				final TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(commit);
				Assertions.assertTrue(allNodes.contains(node));
				Assertions.assertTrue(node.node != null && node.node.getSha().equals(commit));
			}
		}

		long timeAssertions = timer.lap();

		long time = timer.getTotalTime();

		STATISTICS_LOG.info("Commit Net for " + poolingSource.getName() + " built in " + time + "ms " +
                 "(" + (nodesByCommit.size()) + " nodes, " + repoState.getRefs().size() + " refs, " + timeWalkNodes + "ms walk of "
                 + changedCommits.size() + " nodes" + (fullRebuild ? " (rebuild)" : wholeCache ? " (entire cache)" : "") +
                 ", " + timeRefs + "ms refs, " +
                 timeReachability + "ms reachability, " + timeDivergence + "ms divergence for " + refCountDiverg + " branches, " +
                 timeReflog + "ms reflog, " + timeAssertions + "ms assertions)");
	}

	/**
	 * Resets the commit net to its initial state.
	 */
	public synchronized void reset() {
		clearState();
	}

	/**
	 * lastRefCount and ignoreMirrorRemotes are left as they are, so the next update still compares
	 * against the previous ref count.
	 */
	private void clearState() {
		pendingCommits.clear();

		nodesByCommit.clear();
		previousStates.clear();
		branchStates.clear();
		nodes.clear();

		repoState = RefSnapshot.empty();
		refState = RefState.of(Collections.emptySet());
		options = RepositoryConfig.empty();
		reachableRefs = Collections.emptySet();
	}

	// =================================================================================================================

	/**
	 * Walks all nodes for the specified commits descending.
	 */
	void walkNodes(@NotNull Set commitLookup, @NotNull TopoCommitEntryProcessor visitor) {
		// Nodes come in falling index order and every parent has a lower index than its child, so
		// each node is visited only after all of its walked children.
		TopoGraphView context = new LiveTopoGraphView(this);
		Set walkedNodes = new HashSet();
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			TopoCommitEntry node = (TopoCommitEntry) it.next();
			// Automatically walk the target commit.
			if (commitLookup.contains(node.node.getSha())) walkedNodes.add(node);
			if (!walkedNodes.contains(node)) continue;
			walkedNodes.addAll(TopoCommitEntry.getParents(node));
			// A visitor returning false stops the whole walk, not only the current branch.
			if (!visitor.process(node, context)) break;
		}
	}

	/**
	 * Retrieves the node for the given commit. If no node exists for the commit yet, it is created.
	 */
	@NotNull
	TopoCommitEntry getOrCreateNode(final Sha shaSource) {
		TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(shaSource);
		if (node == null) {
			node = new TopoCommitEntry();
			nodesByCommit.put(shaSource, node);
		}
		return node;
	}

	/**
	 * Updates the reachability flags of all nodes if any of the given nodes has changed.
	 */
	private void updateDivergence(@NotNull List affectedNodes, boolean ignoreMirrors) {
		// Determine whether any of the given nodes has actually changed.
		boolean anyChanged = false;
		for (Iterator it = affectedNodes.iterator(); it.hasNext();) {
			TopoCommitEntry node = (TopoCommitEntry) it.next();
			// Compares each node's flags only with what its own refs yield; if nothing differs,
			// the full recomputation below is skipped.
			anyChanged |= node.localReachable != hasMatchingRef(node.refs, true, false, false, options, ignoreMirrors)
					|| node.remoteReachable != hasMatchingRef(node.refs, false, true, true, options, ignoreMirrors);
		}
		if (!anyChanged) return;

		// Reset the flags of all nodes.
		List nodeCache = new LinkedList(nodes);
		Set visitedNodes = new HashSet();
		List changedNodes = new ArrayList(nodes.size());
		for (List pendingBranch = nodeCache; pendingBranch.size() > 0;) {
			TopoCommitEntry node = (TopoCommitEntry) pendingBranch.remove(0);
			node.localReachable = false;
			node.remoteReachable = false;
			visitedNodes.add(node);
			changedNodes.add(node);
			List children = TopoCommitEntry.getParents(node);
			for (Iterator it = children.iterator(); it.hasNext();) {
				final TopoCommitEntry child = (TopoCommitEntry) it.next();
				if (visitedNodes.add(child)) pendingBranch.add(child);
			}
		}

		// Determine the branch's state.
		for (Iterator it = changedNodes.iterator(); it.hasNext();) {
			TopoCommitEntry node = (TopoCommitEntry) it.next();

			stats.divergenceVisits++;

			// Uses |= because children processed earlier have already pushed their flags into this
			// node.
			node.localReachable |= hasMatchingRef(node.refs, true, false, false, options, ignoreMirrors);
			node.remoteReachable |= hasMatchingRef(node.refs, false, true, true, options, ignoreMirrors);

			// Propagate the result to the parents.
			List parents = TopoCommitEntry.getParents(node);
			for (Iterator itParents = parents.iterator(); itParents.hasNext();) {
				TopoCommitEntry parent = (TopoCommitEntry) itParents.next();
				// Correct only because changedNodes lists children before their parents, so a
				// node's flags are final before it passes them on.
				parent.localReachable |= node.localReachable;
				parent.remoteReachable |= node.remoteReachable;
			}
		}
	}

	/**
	 * Updates the {@link BranchDivergence divergence states} of the changed local branches and returns the number of
	 * changed states.
	 */
	private int rebuildBranchStates(@NotNull RepositoryConfig options) {
		List<Ref> refsToDiverge = new ArrayList();
		for (final Iterator it = repoState.getRefs().iterator(); it.hasNext();) {
			Ref ref = (Ref) it.next();
			if (ref.isLocalBranch()) refsToDiverge.add(ref);
		}

		// Sorted so the grouping and entry creation below run in a stable order.
		Collections.sort(refsToDiverge, RefComparators.DEFAULT);

		// Group the changed ref states by the node of their branch.
		Map fanOutNodes = new HashMap();
		for (Iterator it = refsToDiverge.iterator(); it.hasNext();) {
			Ref ref = (Ref) it.next();
			ShaSource shaSource = repoState.getCommit(ref);
			TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(shaSource);
			// Branches whose commit has no node keep their cached states untouched.
			if (node == null) continue;

			BranchRefState oState = resolveRefState(ref, options, true, true, repoState, nodesByCommit);
			if (oState == null) {
				// The branch no longer resolves, so both caches drop it and the net reports no
				// divergence for it.
				previousStates.remove(ref);
				branchStates.remove(ref);
				continue;
			}
			// Check whether the object has changed, if not the divergence state is intact and we do not have to recompute it!
			BranchRefState oOldState = (BranchRefState) previousStates.get(ref);
			if (oOldState != null && oOldState.equals(oState)) continue;

			previousStates.put(ref, oState);
			// Cleared so the first entry of this ref starts without an old value in the merge loop
			// below.
			branchStates.remove(ref);

			List fanOutRefs = (List) fanOutNodes.computeIfAbsent(node, new Function<TopoCommitEntry, List<BranchRefState>>() {
				public List<BranchRefState> apply(TopoCommitEntry node) {
					return new ArrayList<>();
				}
			});
			fanOutRefs.add(oState);
		}
		if (fanOutNodes.isEmpty()) return 0;

		// Order by age.
		List<DivergenceEntry> changedRefs = new ArrayList<>();
		Map<BranchRefState, List<DivergenceEntry>> changedRefsByPreviousState = new HashMap<BranchRefState, List<DivergenceEntry>>();
		// Orders the branch nodes by ascending commit time.
		for (Iterator it = CollectionUtils.sorted(fanOutNodes.keySet(), Comparator.comparingLong(new ToLongFunction<TopoCommitEntry> () {
			public long applyAsLong(TopoCommitEntry node) {
				return node.node.getTime();
			}
		})).iterator(); it.hasNext();) {
			TopoCommitEntry node = (TopoCommitEntry) it.next();
			List nodeStates = (List) fanOutNodes.get(node);
			for (Iterator itEach = nodeStates.iterator(); itEach.hasNext();) {
				BranchRefState state = (BranchRefState) itEach.next();
				List<DivergenceEntry> oldStateRefs = toRefEntries(state);
				changedRefsByPreviousState.put(state, oldStateRefs);
				changedRefs.addAll(oldStateRefs);
			}
		}

		Set affectedNodes = new HashSet();
		Set affectedUpstreamNodes = new HashSet();
		Set commitsToWalk = new HashSet();

		// Link the new branches to the appropriate points below the net.
		for (Iterator it = changedRefs.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			TopoCommitEntry downstreamNode = (TopoCommitEntry) nodesByCommit.get(entry.branchCommit);
			// The branch commit carries the entry on its downstream side, the upstream commit
			// carries it on its upstream side; the walk starts from both (from the branch commit
			// only if the upstream commit has no node).
			linkParents(Collections.singleton(entry), downstreamNode);
			affectedNodes.add(downstreamNode);
			affectedUpstreamNodes.add(downstreamNode);
			commitsToWalk.add(entry.branchCommit);

			TopoCommitEntry upstreamNode = (TopoCommitEntry) nodesByCommit.get(entry.targetCommit);
			if (entry.targetRef != null && upstreamNode != null) {
				linkChildren(Collections.singleton(entry), upstreamNode);
				affectedUpstreamNodes.add(upstreamNode);
				affectedNodes.add(upstreamNode);
				commitsToWalk.add(entry.targetCommit);
			}
		}

		walkNodes(commitsToWalk, new TopoCommitEntryProcessor() {
			public boolean process(TopoCommitEntry node, TopoGraphView context) {
				affectedNodes.add(node);
				affectedUpstreamNodes.remove(node);

				// If this node carries an entry from both sides, the two sides meet here; once no
				// node carries the entry any longer, it is dropped and counts no further.
				CommitNet.detachEdges(node);

				// Count the node for entries which reach it only from the downstream side.
				if (node.downstreamEntries != null) {
					for (Iterator it = node.downstreamEntries.iterator(); it.hasNext();) {
						DivergenceEntry ddEntry = (DivergenceEntry) it.next();
						if (node.upstreamEntries == null || !node.upstreamEntries.contains(ddEntry)) ddEntry.aheadCount++;
						stats.edgeVisits++;
					}
				}

				// Count the node for entries which reach it only from the upstream side.
				if (node.upstreamEntries != null) {
					for (Iterator it = node.upstreamEntries.iterator(); it.hasNext();) {
						DivergenceEntry entry = (DivergenceEntry) it.next();
						if (node.downstreamEntries == null || !node.downstreamEntries.contains(entry)) entry.behindCount++;
						stats.edgeVisits++;
					}
				}

				List parentNodes = TopoCommitEntry.getParents(node);
				for (Iterator it = parentNodes.iterator(); it.hasNext();) {
					TopoCommitEntry parent = (TopoCommitEntry) it.next();
					affectedNodes.add(parent);
					// Link the downstream node to parent node edge.
					linkParents(node.downstreamEntries, parent);
					linkChildren(node.upstreamEntries, parent);
				}

				// The edges for this node were already linked into each parent.
				unlinkParents(node);
				unlinkChildren(node);

				for (Iterator it = parentNodes.iterator(); it.hasNext();) {
					TopoCommitEntry parent = (TopoCommitEntry) it.next();
					CommitNet.detachEdges(parent);

					if ((parent.downstreamEntries != null && parent.downstreamEntries.size() >= 1) || (parent.upstreamEntries != null && parent.upstreamEntries.size() >= 1)) {
						affectedUpstreamNodes.add(parent);
					}
				}

				// The walk ends once no node still carries entries that need to travel further.
				return affectedUpstreamNodes.size() > 0;
			}
		});

		// Determine the added and removed lines and store the resulting divergence states.
		for (Iterator it = changedRefsByPreviousState.keySet().iterator(); it.hasNext();) {
			BranchRefState state = (BranchRefState) it.next();
			List values = (List) changedRefsByPreviousState.get(state);

			if (values.size() > 0) {
				int aheadCount = 0;
				int behindCount = 0;

				for (final Iterator itEach = values.iterator(); itEach.hasNext();) {
					final DivergenceEntry refEntry = (DivergenceEntry) itEach.next();
					
					// With two entries per state, the second sees the value stored by the first.
					// Example: the first entry gives behind 3, the second gives ahead 5, and the
					// merged result is 5 ahead and 3 behind.
					final BranchDivergence oldValue = (BranchDivergence) branchStates.get(state.branch);
					if (oldValue != null) {
						Assertions.assertTrue(oldValue.getBranch().equals(state.branch));
						Assertions.assertTrue(oldValue.getBranchCommit().equals(state.branchCommit));

						aheadCount = refEntry.countAhead ? refEntry.aheadCount : oldValue.getAheadCount();
						behindCount = refEntry.countBehind ? refEntry.behindCount : oldValue.getBehindCount();
					} else {
						aheadCount = refEntry.countAhead ? refEntry.aheadCount : 0;
						behindCount = refEntry.countBehind ? refEntry.behindCount : 0;
					}

					Ref branchRef = state.branch;
					ShaSource branchCommit = state.branchCommit;
					
					Ref upstreamRef = state.upstream;
					ShaSource upstreamCommit = state.upstreamCommit;
					
					Ref prevUpstreamRef = state.previousUpstream;

					Ref localUpstreamRef;
					Ref remoteUpstreamRef;
					// A local upstream is reported only as the local upstream; a remote one is
					// also reported as the local upstream only when it is configured.
					if (upstreamRef.isLocalBranch()) {
						localUpstreamRef = upstreamRef;
						remoteUpstreamRef = null;
					} else {
						localUpstreamRef = state.upstreamConfigured ? upstreamRef : null;
						remoteUpstreamRef = upstreamRef;
					}
					
					final BranchDivergence newState = new BranchDivergence(
							branchCommit,
							branchRef,
							localUpstreamRef,
							remoteUpstreamRef,
							aheadCount, 
							behindCount, 
							prevUpstreamRef, 
							upstreamCommit);

					branchStates.put(state.branch, newState);
				}
			} else {
				// A state without entries has no target commit and is stored as zero divergence
				// without upstreams.
				branchStates.put(state.branch, new BranchDivergence(
						state.branchCommit, 
						state.branch, 
						null, 
						null, 
						0, 
						0, 
						null, 
						null));
			}
		}

		// Remove backward pointing edges.
		for (Iterator it = affectedNodes.iterator(); it.hasNext();) {
			TopoCommitEntry node = (TopoCommitEntry) it.next();
			node.downstreamEntries = null;
			node.upstreamEntries = null;
		}

		return changedRefsByPreviousState.size();
	}

	private List toRefEntries(@NotNull BranchRefState state) {
		final Ref targetRef = state.getTarget();
		final ShaSource targetCommit = state.getTargetCommit();
		// No target gives no entries. A local-branch target gives a single entry that counts both
		// ahead and behind.
		if (targetRef == null || targetCommit == null || targetRef.isLocalBranch()) {
			return (targetRef == null || targetCommit == null)
					? Collections.emptyList()
					: Collections.singletonList(new DivergenceEntry(state.branch, state.branchCommit, targetRef, targetCommit, true, true));
		}

		boolean anyChanges;
		{
			final Ref ref = state.previousUpstream;
			if (ref != null)
				anyChanges = !Objects.equals(targetRef, ref);
			else
				anyChanges = false;
		}

		final Ref prevUpstreamRef = state.previousUpstream;
		final ShaSource prevUpstreamCommit = prevUpstreamRef != null ? state.previousUpstreamCommit : null;

		final List oResult = new ArrayList();
		// When the upstream has moved to another ref and the previous one still resolves, behind
		// is counted against the new target and ahead against the previous upstream.
		if (anyChanges && prevUpstreamCommit != null) {
			oResult.add(new DivergenceEntry(state.branch, state.branchCommit, targetRef, targetCommit, false, true));
			oResult.add(new DivergenceEntry(state.branch, state.branchCommit, prevUpstreamRef, prevUpstreamCommit, true, false));
		} else {
			oResult.add(new DivergenceEntry(state.branch, state.branchCommit, targetRef, targetCommit, true, true));
		}

		return oResult;
	}

	/**
	 * Removes the node from the entries which reach it from both sides and drops entries which no longer reach any node.
	 */
	private static void detachEdges(@NotNull TopoCommitEntry node) {
		// A node can be reached from both sides only if it carries entries on both.
		if (node.downstreamEntries == null || node.upstreamEntries == null) return;

		List parentsToUnlink = null;
		for (Iterator it = node.downstreamEntries.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			if (node.upstreamEntries.contains(entry)) {
				// entry.nodes holds the nodes that currently carry the entry; when it becomes
				// empty, both sides of the walk have met.
				entry.nodes.remove(node);
				if (entry.nodes.isEmpty()) {
					if (parentsToUnlink == null) parentsToUnlink = new ArrayList();
					parentsToUnlink.add(entry);
				}
			}
		}
		if (parentsToUnlink != null) {
			node.downstreamEntries.removeAll(parentsToUnlink);
			node.upstreamEntries.removeAll(parentsToUnlink);
		}
	}

	/**
	 * Adds the entries to the node's downstream side and records the node in each entry; null adds
	 * nothing.
	 */
	private static void linkParents(@Nullable Collection parents, @NotNull TopoCommitEntry node) {
		if (parents == null) return;

		if (node.downstreamEntries == null) node.downstreamEntries = new HashSet();
		for (Iterator it = parents.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			entry.nodes.add(node);
			node.downstreamEntries.add(entry);
		}
	}

	/**
	 * Same as linkParents, for the upstream side.
	 */
	private static void linkChildren(@Nullable Collection children, @NotNull TopoCommitEntry node) {
		if (children == null) return;

		if (node.upstreamEntries == null) node.upstreamEntries = new HashSet();
		for (Iterator it = children.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			entry.nodes.add(node);
			node.upstreamEntries.add(entry);
		}
	}

	private static void unlinkParents(@NotNull TopoCommitEntry node) {
		if (node.downstreamEntries == null) return;

		for (Iterator it = node.downstreamEntries.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			entry.nodes.remove(node);
		}
		node.downstreamEntries = null;
	}

	private static void unlinkChildren(@NotNull TopoCommitEntry node) {
		if (node.upstreamEntries == null) return;

		for (Iterator it = node.upstreamEntries.iterator(); it.hasNext();) {
			DivergenceEntry entry = (DivergenceEntry) it.next();
			entry.nodes.remove(node);
		}
		node.upstreamEntries = null;
	}

	// =====================================================================================================================

	/**
	 * Collects the changed commits and refs between both repository states.
	 * This diff is fed into {@link #update}.
	 */
	private static Pair diffRepos(@NotNull RefSnapshot repoA, @NotNull RefSnapshot repoB) {
		// Called with the new state first and the previous state second. The result holds the
		// commits whose ref assignment differs between the two states, and the refs that were
		// added, removed or moved.
		Set	commits				= new HashSet();
		Set		refs				= new HashSet();
		Set	newCommitsA			= new HashSet(repoB.getCommits());
		Set		newRefsA			= new HashSet(repoB.getRefs());

		for (Iterator it = repoA.getRefs().iterator(); it.hasNext();) {
			Ref ref = (Ref) it.next();
			ShaSource oOldCommit	= repoA.getCommit(ref);
			ShaSource oNewCommit	= repoB.getCommit(ref);

			// Whatever stays in these two sets after the loop belongs only to the second state,
			// and all of it counts as changed.
			newCommitsA.remove(oNewCommit);
			newRefsA.remove(ref);

			// If commits are the same there is nothing to update.
			if (Objects.equals(oOldCommit, oNewCommit)) continue;

			// Collect both commits, skipping nulls.
			if (oOldCommit != null) commits.add(oOldCommit);
			if (oNewCommit != null) commits.add(oNewCommit);

			refs.add(ref);
		}

		commits.addAll(newCommitsA);
		refs.addAll(newRefsA);

		for (Iterator it = newRefsA.iterator(); it.hasNext();) {
			final Ref newRef = (Ref) it.next();
			final ShaSource commit = repoB.getCommit(newRef);
			if (commit != null) {
				commits.add(commit);
				continue;
			}
		}

		return new Pair(commits, refs);
	}

	@NotNull
	private static Map groupByCommit(@NotNull RefSnapshot repo, @NotNull Set commits) {
		Map<ShaSource, List<Ref>> oResult = new HashMap<ShaSource, List<Ref>>();
		for (final Iterator it = repo.getRefs().iterator(); it.hasNext();) {
			final Ref ref = (Ref) it.next();
			final ShaSource commit = repo.getCommit(ref);
			if (commits.contains(commit)) {
				List<Ref> refsOfCommit = (List) oResult.computeIfAbsent(commit, new Function<ShaSource, List<Ref>>() {
					public List<Ref> apply(ShaSource t) {
						return new ArrayList<>();
					}
				});
				refsOfCommit.add(ref);
			}
		}

		for (Iterator it = oResult.keySet().iterator(); it.hasNext();) {
			final ShaSource shaSource = (ShaSource) it.next();
			final List refs = (List) oResult.get(shaSource);
			// The sort gives every ref list the same order, so update can compare lists with
			// equals.
			Collections.sort(refs, RefComparators.DEFAULT);
		}

		return oResult;
	}

	private static boolean hasMatchingRef(final List refs, final boolean local, final boolean upstream, final boolean remote,
	                                        @NotNull RepositoryConfig options, final boolean ignoreMirrors) {
		// Checks run in order for each ref; a mirror ref skipped below is skipped for the remote
		// check too.
		for (Iterator it = refs.iterator(); it.hasNext();) {
			final Ref ref = (Ref) it.next();
			if (local && ref.isLocalBranch()) {
				return true;
			}
			if (upstream && ref.isRemoteBranch(true)) {
				if (!ignoreMirrors) {
					return true;
				}

				final RemoteRepository remoteRepository = ref.getRemotePart();
				if (remoteRepository == null) {
					return true;
				}

				final RemoteConfig remoteConfig = options.getRemoteConfig(remoteRepository);
				if (remoteConfig == null || !remoteConfig.isMirror()) {
					return true;
				} else {
					LOG.trace(() -> "Ignoring mirror ref " + ref);
					continue;
				}
			}
			if (remote && ref.isRemote()) {
				return true;
			}
		}

		return false;
	}

	@Nullable
	private static BranchRefState resolveRefState(@NotNull Ref branchRef, @NotNull RepositoryConfig options,
	                                          boolean traceThrough, final boolean allowNonExisting, @NotNull RefSnapshot repoState, Map nodesByCommit) {
		// Only local branches with a commit get a state; every other ref resolves to null.
		if (!branchRef.isLocalBranch()) return null;

		final ShaSource branchCommit = repoState.getCommit(branchRef);
		if (branchCommit == null) return null;

		TopoCommitEntry node = (TopoCommitEntry) nodesByCommit.get(branchCommit);
		boolean branchRefNodeIsResolved = node != null && !node.remoteReachable;

		BranchConfig branchConfig = options.getBranchConfig(branchRef);
		Ref upstreamBRef = branchConfig != null ? branchConfig.getUpstream() : null;

		// With a local upstream, an upstream without a commit, or traceThrough off, the result is
		// null.
		if (upstreamBRef != null && upstreamBRef.isLocalBranch()) {
			if (!traceThrough) return null;

			final ShaSource upstreamCommit = repoState.getCommit(upstreamBRef);
			if (upstreamCommit == null) return null;

			return new BranchRefState(
					branchRef,
					upstreamBRef,
					true, null, branchRefNodeIsResolved,
					branchCommit, upstreamCommit, null);
		}

		final Pair foundUpstream = options.findUpstream(branchRef, null, false);

		// A configured upstream takes priority over the one found by findUpstream.
		Ref remotePointerBRef = upstreamBRef;

		if (remotePointerBRef == null) {
			remotePointerBRef = foundUpstream != null ? (Ref) foundUpstream.getFirst() : null;
		}
		// If allowNonExisting is set, the state can still be built without any remote pointer.
		if (remotePointerBRef == null && !allowNonExisting) return null;

		ShaSource remotePointerCommit = remotePointerBRef != null ? repoState.getCommit(remotePointerBRef) : null;

		final Pair result = options.findUpstreamCandidates(branchRef, null, false, false);
		List all = result != null ? (List) result.getFirst() : Collections.emptyList();

		// The first upstream candidate becomes the previous upstream that toRefEntries compares
		// with.
		Ref prevUpstreamBRef = all.size() > 0 ? (Ref) all.get(0) : null;
		ShaSource prevUpstreamCommit = prevUpstreamBRef != null ? repoState.getCommit(prevUpstreamBRef) : null;

		return new BranchRefState(
				branchRef,
				// The remote ref pointer.
				remotePointerBRef,
				// Whether an upstream is configured.
				upstreamBRef != null,
				// The previous remote ref pointer.
				prevUpstreamBRef,
				// Whether the branch node isn't reachable from remote refs.
				branchRefNodeIsResolved,
				branchCommit,
				remotePointerCommit,
				prevUpstreamCommit);
	}
}
