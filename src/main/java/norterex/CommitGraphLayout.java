/*
 * Holds a fixed list of commit nodes with stash, ignore and layout settings, and turns them into a
 * displayable graph when layout is called. layout works on a copy of the list but changes the
 * shared CommitNode objects: it clears their old layout, may prepend a working-tree node, pulls
 * valid stash groups out through collectStashes, reorders the rest via applyLayout unless the
 * model is shallow, puts the groups back before their base via insertStashes, checks time order
 * and parent/child closure, and passes the result to GraphLayouter. The constructor only computes
 * the minimum commit time; nothing is laid out until layout runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitGraphLayout extends Model {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph");
	/**
	 * Receives the duration of every layout run.
	 */
	private static final Logger STATISTICS_LOG = LoggerFactory.getLogger("norterex.statistics.log.graph.layout");

	private final List commits;
	/**
	 * Smallest getTime among the commits, or Long.MAX_VALUE for an empty list, since the fold in
	 * the constructor starts there.
	 */
	private final long minCommitTime;
	/**
	 * May be null; when shallows are given, layout unions it with them to form the roots that
	 * filterNodes keeps.
	 */
	private final @Nullable Set stashes;
	private final Set ignoredCommits;
	private final LayoutSettings layoutSettings;
	private final WorkingTreePrepender workingTreePrepender;
	private final WorkingTreeRef workingTreeRef;
	private final LayoutAlgorithm layoutAlgorithm;
	private final Set branchTips;
	private final @Nullable SourceLayout sourceLayout;

	public static CommitGraphLayout create(@NotNull RepositoryRoot repository) {
		// Builds a layout with no commits, null stashes, no branch tips and no source layout,
		// marked first page, not truncated and with visible commits, then runs layout once on
		// empty input without shallows or UI-thread verification so the result is usable at once.
		final CommitGraphLayout layout = new CommitGraphLayout(repository, Collections.emptyList(), Collections.emptySet(), null, true, false, true, Collections.emptySet(), LayoutSettings.defaults(), WorkingTreePrepender.NONE, WorkingTreeRef.DEFAULT, LayoutAlgorithm.create(), Collections.emptySet(), null);
		layout.layout(LayoutInput.empty(), Layout.create(), null, false, StatLog.NONE);
		return layout;
	}

	/**
	 * @return {@link ParentMode#ALL_PARENTS} if {@code shallow}, otherwise {@link ParentMode#UNCHANGED_AND_PRIMARY_PARENT}
	 */
	public static @NotNull ParentMode parentMode(boolean shallow) {
		return shallow
			? ParentMode.ALL_PARENTS
			: ParentMode.UNCHANGED_AND_PRIMARY_PARENT;
	}

	/**
	 * Only compares timestamps, not list positions. A parent must not be newer than its child;
	 * equal times (commits of the same second) pass.
	 */
	public static void checkOrder(List nodes) {
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			final long time = node.getTime();

			for (Object o1 : node.getParents()) {
				final CommitNode parent = (CommitNode) o1;
				// Example: parent at 100 and child at 100 passes; parent at 101 and child at 100
				// fails the check.
				Assertions.check(parent.getTime() <= time);
			}
		}
	}

	protected CommitGraphLayout(@NotNull RepositoryRoot repository, List commits, Set unseenIds, @Nullable Set stashes, boolean firstPage, boolean truncated, boolean visibleCommits, Set ignoredCommits, @NotNull LayoutSettings layoutSettings, @NotNull WorkingTreePrepender workingTreePrepender, @NotNull WorkingTreeRef workingTreeRef, @NotNull LayoutAlgorithm layoutAlgorithm, @NotNull Set branchTips, @Nullable SourceLayout sourceLayout) {
		super(repository, unseenIds, firstPage, truncated, visibleCommits, commits.size());
		this.commits = commits;
		this.stashes = stashes;
		this.ignoredCommits = ignoredCommits;
		this.layoutSettings = layoutSettings;
		this.workingTreePrepender = workingTreePrepender;
		this.workingTreeRef = workingTreeRef;
		this.layoutAlgorithm = layoutAlgorithm;
		this.branchTips = branchTips;
		this.sourceLayout = sourceLayout;

		// Example: times 50, 20, 30 give 20; an empty list leaves Long.MAX_VALUE, which still
		// passes the non-negative check.
		long minCommitTime = Long.MAX_VALUE;
		for (Object o : commits) {
			final CommitNode commit = (CommitNode) o;
			minCommitTime = Math.min(minCommitTime, commit.getTime());
		}
		Assertions.check(minCommitTime >= 0);
		this.minCommitTime = minCommitTime;
	}

	/**
	 * @return minimal time among the commits
	 */
	public long getMinCommitTime() {
		return minCommitTime;
	}

	public LayoutSettings getLayoutSettings() {
		return layoutSettings;
	}

	public void layout(LayoutInput input, @NotNull Layout layout, @Nullable Set shallows, boolean doVerify, @NotNull StatLog stats) {
		// The UI-thread check runs only when verification is requested; create passes false.
		if (doVerify) {
			UiThread.checkThread();
		}

		final Stopwatch timer = new Stopwatch();
		// The copy keeps this.commits in its original order, while the CommitNode objects are
		// shared and changed in place, so a second layout call starts from nodes changed by the
		// first.
		final List nodes = new ArrayList(this.commits);
		for (Object node1 : nodes) {
			final CommitNode node = (CommitNode) node1;
			// Stale state from an earlier call is cleared first; applyLayout later asserts that
			// every node has no lane.
			node.clearLayout();
		}
		// The prepender's boolean result is ignored; NONE leaves the list untouched.
		if (this.workingTreePrepender != null) {
			workingTreePrepender.prependWorkingTree(nodes, this.workingTreeRef);
		}
		relink(nodes, true);

		// Must run before applyLayout: valid stash groups leave the list here and return in
		// insertStashes next to their base node.
		final StashMap stashes = collectStashes(nodes);

		// In shallow mode the list keeps its order; otherwise nodes with stash info are taken out
		// before applyLayout reorders the rest, and put back at the front afterwards.
		final boolean layoutMerges = !isShallow();
		if (layoutMerges) {
			final List stashNodes = extractStashNodes(nodes);
			applyLayout(nodes, layout);
			nodes.addAll(0, stashNodes);
		}

		// Each collected stash group is inserted right before the node whose SHA is its base.
		insertStashes(nodes, stashes);
		assignLanes(nodes);

		checkOrder(nodes);

		// Split and merged are reset on every node; only the filtering branch below sets them
		// again.
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			node.setSplit(false);
			node.setMerged(false);
		}

		final Set splits = new HashSet();
		final List shallowNodes;
		// Filtering applies only when shallows are given and the model itself is not shallow.
		if (shallows != null && !isShallow()) {
			// Gathers getId of every node in the collected stash groups; the set is passed to
			// filterNodes as the shown set.
			final Set stashShas = new HashSet();
			for (Object o : stashes.keys()) {
				final ShaSource sha = (ShaSource) o;
				for (Object o1 : stashes.get(sha)) {
					final List list = (List) o1;
					for (Object o2 : list) {
						final CommitNode node = (CommitNode) o2;
						stashShas.add(node.getId());
					}
				}
			}

			// filterNodes adds the first parent's SHA of each kept node to the union it receives,
			// so the first-parent chain below a kept node is kept too, provided the parent comes
			// later in the list.
			shallowNodes = filterNodes(nodes, CollectionUtils.union(this.stashes, shallows), stashShas);
			final Set shallowSet = new HashSet(shallowNodes);

			for (Object shallowNode : shallowNodes) {
				final CommitNode node = (CommitNode) shallowNode;
				final List parents = node.getParents();

				// Is it a merge node?
				if (parents.size() < 2) {
					continue;
				}

				// Some parents are filtered out
				if (!shallowSet.containsAll(parents)) {
					node.setSplit(true);
					node.setMerged(true);
					splits.add(node);
					continue;
				}

				// Mark as merged if this node is the only shown child of a secondary parent
				for (int i = 1; i < parents.size(); i++) {
					final CommitNode parent = (CommitNode) parents.get(i);
					final Set parentChildren = new HashSet();
					for (Object o2 : parent.getChildren()) {
						final CommitNode child = (CommitNode) o2;
						if (shallowSet.contains(child)) {
							parentChildren.add(child);
						}
					}

					// node is kept and is a child of P, so it must be among P's kept children.
					Assertions.check(parentChildren.contains(node));
					if (parentChildren.size() == 1) {
						node.setMerged(true);
						break;
					}
				}
			}
		} else {
			// Without filtering every node is laid out and splits stays empty.
			shallowNodes = nodes;
		}

		// Closure check: a parent outside the set is allowed only if it is stash-like, while a
		// missing child logs the whole node list and throws.
		final Set check = new HashSet(nodes);

		for (Object node1 : nodes) {
			final CommitNode node = (CommitNode) node1;

			if (!check.containsAll(node.getParents())) {
				for (Object o : node.getParents()) {
					final CommitNode parent = (CommitNode) o;
					Assertions.check(check.contains(parent) || parent.isStashLike());
				}
			}

			final List children = node.getChildren();
			if (!check.containsAll(children)) {
				LOG.error("Nodeset does not contain all descendants for " + node + ": " + children);
				LOG.error("Nodeset: " + check.size() + " (list: " + nodes.size() + ")");
				for (Object node2 : nodes) {
					final CommitNode commit = (CommitNode) node2;
					LOG.error("  " + commit);
				}
				throw new DuplicateElementException(String.valueOf(children));
			}
		}

		// Only the filtered nodes are laid out; the result is relinked with a visibility predicate
		// instead of true.
		relink(GraphLayouter.layoutNodes(shallowNodes, layoutAlgorithm, input, splits), m -> m.isVisible());

		final long elapsed = timer.getTotalTime();
		final String message = "Graph layout took " + elapsed + "ms";
		STATISTICS_LOG.info(message);
		// Every run goes to the statistics logger; runs over 100 ms are also reported to stats.
		if (elapsed > 100) {
			stats.logStat(message);
		}
	}

	List getCommits() {
		return commits;
	}

	@NotNull
	public Set getBranchTips() {
		// Callers get a read-only view backed by the stored set.
		return Collections.unmodifiableSet(branchTips);
	}

	@Nullable
	public SourceLayout getSourceLayout() {
		return sourceLayout;
	}

	/**
	 * Keeps the nodes whose SHA is in {@code roots} or which are not skipped by {@link #isNonBranchNode};
	 * the first parent of each kept node is added to {@code roots}.
	 */
	@NotNull
	private static List filterNodes(@NotNull List nodes, @NotNull Set roots, @NotNull Set shown) {
		// roots is changed in place. Example: list [A, B, C] with A's SHA in roots and B as A's
		// first parent: A is kept and B's SHA is added, so B is kept even as a non-branch node; C
		// is kept only if its SHA is in roots by then or it is not a non-branch node.
		final List result = new ArrayList();

		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			if (!roots.contains(node.getSha()) && isNonBranchNode(node, shown)) {
				continue;
			}

			result.add(node);
			final List parents = node.getParents();
			if (parents.size() >= 1) {
				final CommitNode parent = (CommitNode) parents.get(0);
				roots.add(parent.getSha());
			}
		}

		return result;
	}

	/**
	 * Returns true if the node has a SHA, no stash info and is not contained in {@code shown}
	 */
	private static boolean isNonBranchNode(@NotNull CommitNode node, @NotNull Set shown) {
		final ShaSource sha = node.getSha();
		return sha != null && node.getStashInfo() == null && !shown.contains(sha);
	}

	/**
	 * Reorders the nodes as given by the layout; always returns null
	 */
	@Nullable
	private static String applyLayout(@NotNull List nodes, @NotNull Layout layout) {
		final LayoutMode mode = layout.getMode();

		// Every node needs a SHA and no lane yet; entries are attached to all nodes before any is
		// prepared, and the check below requires that entries link only to entries in this set.
		final List entries = new ArrayList();
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			Assertions.check(node.getLane() == null);
			Assertions.check(node.getSha() != null);

			final LayoutEntry entry = new LayoutEntry(node);
			node.setEntry(entry);

			entries.add(entry);
		}

		for (Object o : entries) {
			final LayoutEntry entry = (LayoutEntry) o;
			entry.prepare();
		}

		final Set entrySet = new HashSet(entries);
		for (Object o : entries) {
			final LayoutEntry entry = (LayoutEntry) o;
			Assertions.check(entrySet.containsAll(entry.parents()));
			final List children = entry.children();
			if (children != null) {
				Assertions.check(entrySet.containsAll(children));
			}
		}

		final List entriesLayout;
		// TREE mode uses TreeLayout; every other mode goes through Layout.layoutEntries with the
		// full layout.
		if (mode == LayoutMode.TREE) {
			entriesLayout = TreeLayout.apply(entries);
		} else {
			entriesLayout = Layout.layoutEntries(entries, layout);
		}

		final List newOrder = new ArrayList();
		for (Object o : entriesLayout) {
			final LayoutEntry entry = (LayoutEntry) o;
			final CommitNode node = entry.node();
			newOrder.add(node);
			node.setEntry(null);
		}

		Assertions.check(nodes.size() == entriesLayout.size());
		// The new order must hold exactly the same nodes; the list is then replaced in place so
		// the caller's list sees the new order.
		Assertions.check(new HashSet(nodes).equals(new HashSet(newOrder)));
		nodes.clear();
		nodes.addAll(newOrder);

		// The index is the new position: the third node gets 2.
		for (int i = 0; i < nodes.size(); i++) {
			final CommitNode node = (CommitNode) nodes.get(i);
			node.setIndex(i);
			node.setEntry(null);
		}
		relink(nodes, true);
		return null;
	}

	/**
	 * Groups nodes by their stash SHA. Only groups that form a valid two- or three-node stash
	 * shape leave the list; they are returned keyed by the base SHA of their first node. Invalid
	 * groups stay in the list and a warning is logged.
	 */
	private static StashMap collectStashes(List nodes) {
		// bySha maps every node by SHA so a group's base node can be found; stashBases keeps the
		// base SHA of the first node seen per stash.
		final Map byStash = new HashMap();
		final Map stashBases = new HashMap();
		final Map bySha = new HashMap();
		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;
			bySha.put(node.getSha(), node);

			final ShaSource stash = node.getStashSha();
			if (stash == null) {
				continue;
			}

			final ShaSource stashBase = (ShaSource) stashBases.get(stash);
			// The first node seen for a stash SHA fixes the expected base. A later node with a
			// different base is left out of the group and stays in the list as a normal node.
			if (stashBase == null || Objects.equals(stashBase, node.getBaseSha())) {
				((List) byStash.computeIfAbsent(stash, (Function<ShaSource, List>) sha -> new ArrayList())).add(node);
				stashBases.put(stash, node.getBaseSha());
			}
		}

		final StashMap stashes = StashMap.create();
		final Set added = new HashSet();
		for (Object o : byStash.keySet()) {
			final ShaSource sha = (ShaSource) o;
			final List list = (List) byStash.get(sha);

			final CommitNode base = (CommitNode) bySha.get(stashBases.get(sha));
			// findStashOrder only validates the shape here; the group is stored in its collected
			// order, and insertStashes orders it later.
			if (findStashOrder(list, base) == null) {
				LOG.warn("Invalid stash nodes combination: " + list);
				continue;
			}

			// Groups are keyed by base SHA, so several stashes on one base end up under the same
			// key.
			stashes.put(Assertions.notNull(((CommitNode) list.get(0)).getBaseSha()), list);
			added.addAll(list);
		}

		// Rebuilds the list without the grouped nodes, keeping the order of the others.
		final List copy = new ArrayList(nodes);
		nodes.clear();

		for (Object o : copy) {
			final CommitNode node = (CommitNode) o;
			if (!added.contains(node)) {
				nodes.add(node);
			}
		}

		return stashes;
	}

	/**
	 * Removes the nodes with stash info from the list and returns them
	 */
	private static List extractStashNodes(List nodes) {
		final List stashNodes = new ArrayList();

		for (Object o : nodes) {
			final CommitNode node = (CommitNode) o;

			if (node.getStashInfo() == null) {
				// Not a stash.
				Assertions.check(node.getSha() != null);
			} else {
				// Children of a stash node must themselves carry stash info and have no SHA.
				for (Object o1 : node.getChildren()) {
					final CommitNode child = (CommitNode) o1;
					Assertions.check(child.getStashInfo() != null);
					Assertions.check(child.getSha() == null);
				}
				stashNodes.add(node);
			}
		}

		// With no stash nodes the list stays untouched and the shared empty list is returned.
		if (stashNodes.isEmpty()) {
			return Collections.emptyList();
		}

		final List copy = new ArrayList(nodes);
		nodes.clear();

		for (Object o : copy) {
			final CommitNode node = (CommitNode) o;
			if (!stashNodes.contains(node)) {
				nodes.add(node);
			}
		}

		return stashNodes;
	}

	private static void insertStashes(List nodes, StashMap stashes) {
		final List copy = new ArrayList(nodes);
		nodes.clear();

		for (Object o : copy) {
			final CommitNode node = (CommitNode) o;

			final ShaSource shaSource = node.getSha();
			// Nodes without a SHA keep their place and get no groups inserted before them.
			if (shaSource == null) {
				// Stash.
				// Pass stashes.
				nodes.add(node);
				continue;
			}

			// The code relies on get returning an empty set, not null, for a SHA without groups.
			final Set set = stashes.get(shaSource);
			if (set.size() > 0) {
				// Groups are ordered by the reverse of OrdinalComparison on their first node's
				// sort key, and each group is ordered by orderStashChain before being placed ahead
				// of its base node.
				final List list = CollectionUtils.sorted(set, (Comparator<List>) (o1, o2) -> -OrdinalComparison.compare(((CommitNode) o1.get(0)).getSortKey(), ((CommitNode) o2.get(0)).getSortKey()));
				for (Object o1 : list) {
					nodes.addAll(orderStashChain((List) o1));
				}
			}

			nodes.add(node);
		}

		relink(nodes, true);
	}

	/**
	 * Attempts to order the stash chain.
	 * Returns the given list if nothing is to do or some graphstructure was broken
	 */
	private static Collection orderStashChain(List stashChain) {
		// Roles by parent count: two or more parents make the main node, one the first-parent
		// node, none the second-parent node. A repeated role, a missing main or first-parent node,
		// or a role node that is not a parent of main returns the input unchanged. Example: [i (0
		// parents), w (1), m (2)] with m's parents including w and i becomes [m, w, i].
		CommitNode mainStash = null;
		CommitNode firstParentStash = null;
		CommitNode secondParentStash = null;

		for (Object o : stashChain) {
			final CommitNode node = (CommitNode) o;

			if (node.getParents().size() >= 2) {
				// two or more parents
				if (mainStash != null) {
					return stashChain;
				}
				mainStash = node;
			} else if (node.getParents().size() == 1) {
				// one parent
				if (firstParentStash != null) {
					return stashChain;
				}
				firstParentStash = node;
			} else {
				// no parents
				if (secondParentStash != null) {
					return stashChain;
				}
				secondParentStash = node;
			}
		}

		if (mainStash == null || firstParentStash == null) {
			return stashChain;
		}

		if (!mainStash.getParents().contains(firstParentStash)) {
			return stashChain;
		}

		if (secondParentStash != null && !mainStash.getParents().contains(secondParentStash)) {
			return stashChain;
		}

		final List ordered = new ArrayList();
		ordered.add(mainStash);
		ordered.add(firstParentStash);
		if (secondParentStash != null) {
			ordered.add(secondParentStash);
		}
		return ordered;
	}

	@Nullable
	private static List findStashOrder(List list, CommitNode base) {
		if (list.size() == 2) {
			// Check all possible orders.
			// Shall abort as soon as a match is found.
			final CommitNode[][] orders = new CommitNode[][] {
				new CommitNode[] {
					(CommitNode) list.get(0),
					(CommitNode) list.get(1)
				},
				new CommitNode[] {
					(CommitNode) list.get(1),
					(CommitNode) list.get(0)
				}
			};

			for (CommitNode[] order : orders) {
				if (isPairStash(order[0], order[1], base)) {
					return Arrays.asList(order);
				}
				isPairStash(order[0], order[1], base);
			}
		}

		if (list.size() == 3) {
			// Check all possible orders.
			// Shall abort as soon as a match is found.
			final CommitNode[][] orders = new CommitNode[][] {
				new CommitNode[] {
					(CommitNode) list.get(0),
					(CommitNode) list.get(1),
					(CommitNode) list.get(2)
				},
				new CommitNode[] {
					(CommitNode) list.get(0),
					(CommitNode) list.get(2),
					(CommitNode) list.get(1)
				},
				new CommitNode[] {
					(CommitNode) list.get(1),
					(CommitNode) list.get(0),
					(CommitNode) list.get(2)
				},
				new CommitNode[] {
					(CommitNode) list.get(1),
					(CommitNode) list.get(2),
					(CommitNode) list.get(0)
				},
				new CommitNode[] {
					(CommitNode) list.get(2),
					(CommitNode) list.get(0),
					(CommitNode) list.get(1)
				},
				new CommitNode[] {
					(CommitNode) list.get(2),
					(CommitNode) list.get(1),
					(CommitNode) list.get(0)
				}
			};

			for (CommitNode[] order : orders) {
				if (isTripleStash(order[0], order[1], order[2], base)) {
					return Arrays.asList(order);
				}
			}
		}

		return null;
	}

	private static boolean isPairStash(CommitNode main, CommitNode parent, CommitNode base) {
		// main is a childless tip whose parents are exactly base then parent, in that order;
		// parent has main as its only child and base as its only parent.
		return (
			main.getChildren().isEmpty()
			&& main.getParents().equals(Arrays.asList(base, parent))
			&& parent.getChildren().equals(Collections.singletonList(main))
			&& parent.getParents().equals(Collections.singletonList(base))
		);
	}

	private static boolean isTripleStash(CommitNode main, CommitNode parent, CommitNode index, CommitNode base) {
		// Same as the pair shape, plus main's third parent index, which has main as its only child
		// and no parents.
		return (
			main.getChildren().isEmpty()
			&& main.getParents().equals(Arrays.asList(base, parent, index))
			&& parent.getChildren().equals(Collections.singletonList(main))
			&& parent.getParents().equals(Collections.singletonList(base))
			&& index.getChildren().equals(Collections.singletonList(main))
			&& index.getParents().isEmpty()
		);
	}

}
