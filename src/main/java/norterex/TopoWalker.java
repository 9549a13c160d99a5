/*
 * Wraps a TopoProcessor and reorders the commits a walk delivers, so the wrapped processor sees
 * them in an order set by a depth that subclasses compute. Commits must arrive in strictly
 * decreasing topo index, and each must first be queued as a root or as a parent of an earlier
 * arrival. chronoQueue holds every queued commit, deepest first. An arrival is forwarded at once
 * if it heads chronoQueue and outranks every held commit; otherwise it is held in topoQueue.
 * Whenever the head of chronoQueue has arrived, its held descendants are forwarded, then the head
 * itself.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TopoWalker implements TopoProcessor {
    private static final boolean assertionsEnabled;
    private static final Comparator depthComparator;
    private static final Comparator topoIndexComparator;
    private static final Logger log;
    /**
     * Caches one TopoQueueEntry per TopoEntry, so the same queue entry object is found again each
     * time a commit is seen.
     */
    private final Map entries = new HashMap();
    private final Collection roots = new ArrayList();
    /**
     * Holds every queued commit not yet forwarded, kept sorted by depthComparator. Its head
     * decides when held commits can be released.
     */
    private final ArrayList chronoQueue = new ArrayList();
    /**
     * Holds commits that have arrived but were not forwarded yet, sorted by descending topo index.
     * Every one of them is also in chronoQueue, which checkQueueOrder verifies.
     */
    private final ArrayList topoQueue = new ArrayList();
    /**
     * Ids of commits that have arrived through process, whether they were forwarded or held.
     */
    private final Set processed = new HashSet();
    /**
     * Ids ever put into chronoQueue, so a parent shared by several children is queued once.
     */
    private final Set queued = new HashSet();
    private final TopoProcessor processor;
    /**
     * Starting at Long.MAX_VALUE lets the first arrival pass the strictly-decreasing check.
     */
    private long lastTopoIndex;
    private int stepCount;

    protected TopoWalker(@NotNull Collection roots, @NotNull TopoProcessor processor) {
        this.lastTopoIndex = Long.MAX_VALUE;
        if (log.isDebugEnabled()) {
            log.debug("Initializing topo queue");
        }

        this.processor = processor;
        Iterator rootIterator = roots.iterator();

        while(rootIterator.hasNext()) {
            TopoEntry entry = (TopoEntry)rootIterator.next();
            TopoQueueEntry queueEntry = this.entryFor(entry);
            this.roots.add(queueEntry);
            ShaSource commitId = entry.getCommit();
            // Roots must be distinct. A repeated commit id throws, with the whole root collection
            // in the message.
            if (!this.queued.add(commitId)) {
                throw new DuplicateElementException(commitId + ": " + roots);
            }

            if (log.isDebugEnabled()) {
                log.debug("  root " + commitId);
            }

            CollectionUtils.insertSorted(this.chronoQueue, queueEntry, depthComparator, false);
        }

    }

    @Override
    public boolean process(@NotNull TopoEntry entry, @NotNull TopoGraphView graph) {
        TopoQueueEntry queueEntry = this.entryFor(entry);
        if (log.isDebugEnabled()) {
            log.debug("  processing " + queueEntry.entry.getCommit());
        }

        boolean res = true;
        // An empty chronoQueue means every queued commit was already released, so a further
        // arrival has no place. The exception message lists the root shas one per line.
        if (this.chronoQueue.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator rootIterator = this.roots.iterator();

            while(rootIterator.hasNext()) {
                TopoQueueEntry root = (TopoQueueEntry)rootIterator.next();
                sb.append(root.entry.getCommit().getSha());
                sb.append("\n");
            }

            throw new DuplicateElementException(sb.toString());
        } else {
            ShaSource commitId = queueEntry.entry.getCommit();
            // Only commits queued earlier, as roots or as parents of earlier arrivals, are
            // accepted.
            if (!this.queued.contains(commitId)) {
                throw new DuplicateElementException("prepared commit " + commitId + " missing");
            } else {
                // add fails on a second arrival of the same commit, even if its first arrival was
                // only held.
                Assertions.checkState(this.processed.add(commitId), "processed");
                Assertions.checkState(queueEntry.topoIndex >= 0L, "topoIndex");
                Assertions.checkState(!assertionsEnabled || this.chronoQueue.contains(queueEntry), "chronoQueueContains1");
                long topoIndex = queueEntry.topoIndex;
                Assertions.checkState(this.lastTopoIndex > topoIndex, "lastTopoIndex");
                this.lastTopoIndex = topoIndex;
                boolean processedNow = false;
                List dependents;
                // Forward at once only when the entry is the deepest queued commit and its topo
                // index exceeds that of topoQueue's head, which is the highest held index.
                // Removing it from topoQueue when it is not there does nothing.
                if (queueEntry == this.chronoQueue.get(0) && (this.topoQueue.isEmpty() || topoIndex > ((TopoQueueEntry)this.topoQueue.get(0)).topoIndex)) {
                    this.chronoQueue.remove(queueEntry);
                    this.topoQueue.remove(queueEntry);
                    processedNow = true;
                    res = this.processEntry(queueEntry, graph);
                }

                // Parents are queued whether or not the entry was forwarded, so their place in
                // chronoQueue is fixed before they arrive. A parent already reached through
                // another child is skipped.
                Iterator parentIterator = queueEntry.entry.getParents().iterator();

                while(parentIterator.hasNext()) {
                    TopoEntry parent = (TopoEntry)parentIterator.next();
                    TopoQueueEntry parentEntry = this.entryFor(parent);
                    if (log.isDebugEnabled()) {
                        log.debug("    parent " + parentEntry.commitId);
                    }

                    if (this.queued.add(parentEntry.commitId)) {
                        Assertions.checkState(!assertionsEnabled || !this.chronoQueue.contains(parentEntry), "chronoQueueContains2");
                        CollectionUtils.insertSorted(this.chronoQueue, parentEntry, depthComparator, false);
                    }
                }

                if (!processedNow) {
                    Assertions.checkState(!assertionsEnabled || this.chronoQueue.contains(queueEntry), "chronoQueueContains3");
                    Assertions.checkState(!assertionsEnabled || !this.topoQueue.contains(queueEntry), "topoQueueContains1");
                    // A held entry stays in both queues until it is released by the loop below.
                    CollectionUtils.insertSorted(this.topoQueue, queueEntry, topoIndexComparator, false);

                    // While the deepest queued entry has already arrived, forward the held entries
                    // that descend from it, then the entry itself. A false result from processor
                    // stops the forwarding.
                    for(TopoQueueEntry next = (TopoQueueEntry)this.chronoQueue.get(0); res && this.processed.contains(next.commitId); next = (TopoQueueEntry)this.chronoQueue.get(0)) {
                        // next has arrived but is still in chronoQueue, so it must have been held
                        // rather than forwarded.
                        Assertions.checkState(this.topoQueue.contains(next), "topoQueueContains2");
                        dependents = this.collectDependents(next);
                        if (dependents != null) {
                            Iterator dependentIterator = dependents.iterator();

                            while(res && dependentIterator.hasNext()) {
                                TopoQueueEntry dependent = (TopoQueueEntry)dependentIterator.next();
                                res = this.processEntry(dependent, graph);
                            }

                            // Released dependents leave both queues but stay in processed, so a
                            // repeat arrival still fails.
                            this.chronoQueue.removeAll(dependents);
                            this.topoQueue.removeAll(dependents);
                        }

                        this.chronoQueue.remove(next);
                        this.topoQueue.remove(next);
                        res = res && this.processEntry(next, graph);
                        // Stops before get(0) on an empty list, which would throw
                        // IndexOutOfBoundsException.
                        if (this.chronoQueue.isEmpty()) {
                            break;
                        }
                    }
                }

                this.checkQueueOrder();
                return res;
            }
        }
    }

    /**
     * Looks up or creates the queue entry for a commit; computeDepth runs only on the first
     * lookup.
     */
    private TopoQueueEntry entryFor(TopoEntry entry) {
        TopoQueueEntry queueEntry = (TopoQueueEntry)this.entries.get(entry);
        if (queueEntry == null) {
            queueEntry = new TopoQueueEntry(entry, this.computeDepth(entry));
            this.entries.put(entry, queueEntry);
        }

        return queueEntry;
    }

    private boolean processEntry(TopoQueueEntry queueEntry, @NotNull TopoGraphView graph) {
        Assertions.check(queueEntry.topoIndex >= 0L);
        return this.processor.process(queueEntry.entry, graph);
    }

    /**
     * Depth is defined by the subclass. A larger depth goes earlier in chronoQueue and also wins
     * placement in collectDependents.
     */
    protected abstract int computeDepth(TopoEntry entry);

    private void checkQueueOrder() {
        if (assertionsEnabled) {
            // Fills a set from chronoQueue and fails on a duplicate id. It then removes each
            // topoQueue id and fails if one is absent. So chronoQueue has no duplicates and
            // contains every held commit exactly once.
            Set set = new HashSet();
            Iterator iterator = this.chronoQueue.iterator();

            TopoQueueEntry entry;
            while(iterator.hasNext()) {
                entry = (TopoQueueEntry)iterator.next();
                Assertions.check(set.add(entry.commitId));
            }

            iterator = this.topoQueue.iterator();

            while(iterator.hasNext()) {
                entry = (TopoQueueEntry)iterator.next();
                Assertions.check(set.remove(entry.commitId));
            }

        }
    }

    /**
     * Collects the entries queued before {@code current} that descend from it, ordered by depth.
     */
    @Nullable
    private List collectDependents(TopoQueueEntry current) {
        Set parents = new HashSet();
        // Seeded with current. Each descendant found is added, so its own children further along
        // also match.
        parents.add(current.commitId);
        List order = null;
        // Starts just before current and moves toward the head, where held entries have higher
        // topo indices. That is where descendants of current sit.
        int i = this.topoQueue.indexOf(current) - 1;

        while(true) {
            while(i >= 0) {
                ++this.stepCount;
                TopoQueueEntry e = (TopoQueueEntry)this.topoQueue.get(i);
                if (hasParentIn(e, parents)) {
                    parents.add(e.commitId);
                    if (order == null) {
                        order = new ArrayList();
                    }

                    int insertIndex;
                    for(insertIndex = 0; insertIndex < order.size(); ++insertIndex) {
                        TopoQueueEntry o = (TopoQueueEntry)order.get(insertIndex);
                        // e goes in front of the first listed entry that is its parent or is no
                        // deeper than e. For example, with the order [A depth 5, B depth 2] and e
                        // at depth 3 and neither as a parent, e skips A (3 < 5) and stops at B (3
                        // >= 2), giving [A, e, B].
                        if (e.depth < o.depth && !hasParentIn(e, Collections.singleton(o.commitId))) {
                            ++this.stepCount;
                        } else {
                            break;
                        }
                    }

                    order.add(insertIndex, e);
                    --i;
                } else {
                    --i;
                }
            }

            // Returns null when no held entry descends from current.
            return order;
        }
    }

    /**
     * Checks direct parent ids only; collectDependents gets transitive descent by growing the set
     * it passes in.
     */
    private static boolean hasParentIn(TopoQueueEntry e, Set set) {
        ShaSource[] parents = e.entry.getParentIds();
        for (ShaSource parent : parents) {
            if (set.contains(parent)) {
                return true;
            }
        }

        return false;
    }

    static {
        // The extra consistency checks default to on in development and can be switched with
        // core.topo.assertions.
        assertionsEnabled = Settings.getBoolean("core.topo.assertions", Environment.isDevelopment());
        // Negated so the larger depth sorts first. Equal depths fall back to reversed sha order,
        // so depths 7 and 3 put 7 ahead.
        depthComparator = (Comparator<TopoQueueEntry>) (left, right) -> {
            int diff = Integer.compare(left.depth, right.depth);
            if (diff == 0) {
                diff = OrdinalComparison.compare(left.commitId.getSha(), right.commitId.getSha());
            }

            return -diff;
        };
        // Puts the higher topo index first, so topoQueue's head is the held commit that arrived
        // earliest.
        topoIndexComparator = (Comparator<TopoQueueEntry>) (left, right) -> {
            return -Long.compare(left.topoIndex, right.topoIndex);
        };
        log = LoggerFactory.getLogger("norterex.topocommit");
    }
}
