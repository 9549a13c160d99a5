/*
 * Adapts a CommitNet to TopoGraphView by reading the net's fields on each call rather than copying
 * them. Results therefore follow later changes to the net. HEAD and ref targets come from its
 * repoState, commit and ref lookups go to its maps, and walk hands off to walkNodes.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LiveTopoGraphView implements TopoGraphView {
    final CommitNet graph;

    LiveTopoGraphView(CommitNet graph) {
        this.graph = graph;
    }

    @Override
    @NotNull
    public RefSnapshot getRepoState() {
        return graph.repoState;
    }

    @Override
    @NotNull
    public RepositoryConfig getRepositoryConfig() {
        return graph.options;
    }

    @Override
    @NotNull
    public Set getCommitIds() {
        // A read-only wrapper over the live set, so later additions to reachableRefs show through
        // it, while callers cannot modify it.
        return Collections.unmodifiableSet(graph.reachableRefs);
    }

    @Override
    @Nullable
    public TopoEntry getCommitEntry(@NotNull ShaSource commitId) {
        // Map.get yields null for a commit the net does not hold, matching the nullable contract.
        return (TopoEntry) graph.nodesByCommit.get(commitId);
    }

    @Override
    @Nullable
    public BranchDivergence getRefEntry(@NotNull RefName refName) {
        return (BranchDivergence) graph.branchStates.get(refName);
    }

    @Override
    public ShaSource getHeadId() {
        return graph.repoState.getHeadId();
    }

    @Override
    @Nullable
    public ShaSource getRefTarget(@NotNull RefName refName) {
        return graph.repoState.getRefTarget(refName);
    }

    @Override
    public void walk(@NotNull Set startIds, @NotNull TopoProcessor processor) {
        // Wraps the TopoProcessor as the callback walkNodes expects and returns its boolean result
        // unchanged.
        graph.walkNodes(startIds, (entry, view) -> {
            return processor.process(entry, view);
        });
    }
}
