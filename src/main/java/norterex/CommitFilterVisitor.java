/*
 * Walk callback that builds one CommitNode per visited topological entry, fills in its stash data,
 * push state and commit content, registers it, and hands its parents to the collector. The walk
 * calls process once per entry and goes on while it returns true. State persists across calls: the
 * seen set rejects repeated commits, stopped gathers collector stop signals until a partial layout
 * is published, and limitFlags[0] is cleared when a limit ends processing.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

class CommitFilterVisitor implements TopoProcessor {
	/**
	 * SHAs already processed; a second visit of the same commit fails the assertion in process.
	 */
	private final Set seen;
	/**
	 * ORed with each collect result and cleared only when an early layout is sent to an enabled
	 * listener.
	 */
	private boolean stopped;
	final StashIndex refs;
	final boolean pushableCheck;
	final RefNames commitFilter;
	final Set selectedIds;
	final ShaSource headId;
	final boolean parseHistory;
	final boolean skipHistory;
	final RevWalk revWalk;
	final CommitIndex commitCache;
	final RevWalk parentWalk;
	final CommitIndex commitIndex;
	final ProgressMonitor progress;
	final StashMap stashes;
	final Map mapping;
	final Ref headRef;
	final ParentCollector collector;
	final LayoutListener listener;
	final RepositoryRoot repository;
	final FilterOptions options;
	final LayoutSettings layoutSettings;
	final Heads heads;
	final WorkingTreeRef workingTreeRef;
	final LayoutAlgorithm layoutAlgorithm;
	final FilterSet filters;
	final SourceLayout sourceLayout;
	final long[] counters;
	final LimitChecker limit;
	final int maxFiltered;
	/**
	 * Shared one-element array: process clears limitFlags[0] whenever it returns false.
	 */
	final boolean[] limitFlags;

	CommitFilterVisitor(StashIndex refs, boolean pushableCheck, RefNames commitFilter, Set selectedIds, ShaSource headId, boolean parseHistory, boolean skipHistory, RevWalk revWalk, CommitIndex commitCache, RevWalk parentWalk, CommitIndex commitIndex, ProgressMonitor progress, StashMap stashes, Map mapping, Ref headRef, ParentCollector collector, LayoutListener listener, RepositoryRoot repository, FilterOptions options, LayoutSettings layoutSettings, Heads heads, WorkingTreeRef workingTreeRef, LayoutAlgorithm layoutAlgorithm, FilterSet filters, SourceLayout sourceLayout, long[] counters, LimitChecker limit, int maxFiltered, boolean[] limitFlags) {
		this.seen = new HashSet();
		this.refs = refs;
		this.pushableCheck = pushableCheck;
		this.commitFilter = commitFilter;
		this.selectedIds = selectedIds;
		this.headId = headId;
		this.parseHistory = parseHistory;
		this.skipHistory = skipHistory;
		this.revWalk = revWalk;
		this.commitCache = commitCache;
		this.parentWalk = parentWalk;
		this.commitIndex = commitIndex;
		this.progress = progress;
		this.stashes = stashes;
		this.mapping = mapping;
		this.headRef = headRef;
		this.collector = collector;
		this.listener = listener;
		this.repository = repository;
		this.options = options;
		this.layoutSettings = layoutSettings;
		this.heads = heads;
		this.workingTreeRef = workingTreeRef;
		this.layoutAlgorithm = layoutAlgorithm;
		this.filters = filters;
		this.sourceLayout = sourceLayout;
		this.counters = counters;
		this.limit = limit;
		this.maxFiltered = maxFiltered;
		this.limitFlags = limitFlags;
	}

	@Override
	public boolean process(@NotNull TopoEntry entry, @NotNull TopoGraphView collector) {
		final TopoCommitEntry reference = (TopoCommitEntry) entry;
		final ShaSource sha1 = reference.getCommit();
		Assertions.check(seen.add(sha1));

		final ShaSource stash = this.refs.getParent(sha1);
		// Base and stash info are looked up only for commits with a stash parent; otherwise both
		// stay null.
		final ShaSource base = stash == null ? null : this.refs.getBase(sha1);
		final StashInfo info = stash == null ? null : this.refs.getInfo(stash);

		final CommitState pushable;
		// Without the check every node gets unknown; with it, the entry's pushed flag picks pushed
		// or pushable.
		if (pushableCheck) {
			pushable = reference.isPushed()
				? CommitState.pushed
				: CommitState.pushable;
		} else {
			pushable = CommitState.unknown;
		}

		final CommitNode commit = CommitNode.create(sha1, true, pushable, commitFilter.getNames(sha1), selectedIds.contains(sha1), Objects.equals(headId, sha1));

		final CommitContent source;
		// The commit is fully parsed through revWalk only when history is parsed and not skipped.
		// Otherwise it is read from commitIndex. An IOException becomes an
		// UncheckedIOException.
		if (parseHistory && !skipHistory) {
			final RevCommit revCommit;
			try {
				revCommit = revWalk.parseCommit(ShaConverter.toObjectId(sha1));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			source = new RevCommitSource(revCommit, info, commitCache, parentWalk);
		} else {
			source = new ParsedSource(commitIndex.get(sha1));
		}
		commit.setSource(source, NodeType.DEFAULT, reference.getFlags(), info, base);
		commit.resetLinks();

		// Cancellation is checked after the node is built but before it is registered, so a
		// cancelled scan registers no partial node.
		if (progress.isCancelled()) {
			throw new ScanCancelledException();
		}

		FilterSupport.registerCommit(commit, stashes, stashes, mapping, headRef, collector);

		// Collect all parents.
		final ShaSource[] parents = TopoEntry.copyParentIds(reference);
		stopped |= this.collector.collect(commit, parents, progress);

		// If we stopped and want to show layout, do just that.
		if (stopped && listener.isEnabled()) {
			// Reset so the next stop signal triggers another early layout; with a disabled
			// listener stopped simply stays true.
			stopped = false;
			listener.onLayout(FilterSupport.buildLayout(repository, this.collector.getCommits(), options.getMode(), options.getCount(), false, parseHistory, this.collector.getSize(), Collections.emptySet(), layoutSettings, selectedIds, true, heads, workingTreeRef, layoutAlgorithm, filters, sourceLayout, progress, counters));
		}

		// Processing stops when the limit checker reports this commit as the limit, or, when
		// parsing history, once the collector holds more than maxFiltered commits: with
		// maxFiltered 10000, the 10001st collected commit ends the walk.
		boolean processMore = true;
		if (limit != null) {
			if (limit.isLimitReached(sha1, reference.getFlags())) {
				processMore = false;
			}
		}

		// Apply limit if applicable
		if (parseHistory && this.collector.getSize() > maxFiltered) {
			processMore = false;
		}

		if (!processMore) {
			limitFlags[0] = false;
		}

		return processMore;
	}
}
