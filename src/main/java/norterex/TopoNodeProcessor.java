/*
 * Builds CommitNet nodes from commits a walk delivers in strictly decreasing topo index. Each
 * commit leaves the pending set and its entry joins the ready set. When the entry carries no node,
 * or a different one, its parent entries and ids are rebuilt, and parents not yet visited go into
 * pending. The walk continues while pending is non-empty or keepRunning is set. pending and ready
 * are sets the caller passes in and shares.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TopoNodeProcessor implements CommitProcessor {
    private long lastTopoIndex;
    final Set pending;
    final Set ready;
    final boolean keepRunning;
    final CommitNet graph;

    TopoNodeProcessor(CommitNet graph, Set pending, Set ready, boolean keepRunning) {
        this.graph = graph;
        this.pending = pending;
        this.ready = ready;
        this.keepRunning = keepRunning;
        // Starting at Long.MAX_VALUE lets the first commit pass the decreasing-index check.
        this.lastTopoIndex = Long.MAX_VALUE;
    }

    @Override
    public boolean process(@NotNull WalkedCommit node) {
        this.graph.stats.count++;
        long topoIndex = node.getTopoIndex();
        Assertions.checkState(topoIndex < this.lastTopoIndex, "topoIndex < lastTopoIndex");
        this.lastTopoIndex = topoIndex;
        Sha commit = node.getCommit();
        // The commit has now been visited, so it no longer keeps the walk alive through pending.
        this.pending.remove(commit);
        TopoCommitEntry entry = graph.getOrCreateNode(commit);
        Sha[] parents = node.getParents();
        this.ready.add(entry);
        // The same WalkedCommit is already attached, so the parents were built earlier and only
        // their count is checked.
        if (entry.node == node) {
            Assertions.check(TopoCommitEntry.parentsOf(entry).size() == parents.length);
        } else {
            if (entry.node != null) {
                // The entry leaves graph.nodes while it still holds the old node and is re-added
                // after the swap, so the collection holds it once.
                Assertions.check(graph.nodes.remove(entry));
            }

            entry.node = node;
            this.graph.nodes.add(entry);
            List parentEntries = new ArrayList(parents.length);
            ShaSource[] parentIds = new ShaSource[parents.length];

            for (int i = 0; i < parents.length; ++i) {
                Sha parent = parents[i];
                TopoCommitEntry parentEntry = graph.getOrCreateNode(parent);
                parentEntries.add(parentEntry);
                parentIds[i] = parent;
                // parents without a node yet still have to be visited
                if (parentEntry.node == null) {
                    this.pending.add(parent);
                }
            }

            entry.parents = Collections.unmodifiableList(parentEntries);
            entry.parentIds = parentIds;
        }

        // With pending empty and keepRunning false, this returns false and ends the walk.
        return this.pending.size() > 0 || this.keepRunning;
    }
}
