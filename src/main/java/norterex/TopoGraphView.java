package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The revision-graph for a repository.
 */
public interface TopoGraphView {
    /**
     * Returns the repository state on which this graph is based.
     */
    @NotNull
    RefSnapshot getRepoState();

    /**
     * Returns the repository configuration of this graph; never null.
     */
    @NotNull
    RepositoryConfig getRepositoryConfig();

    /**
     * Returns all commit ids of this graph.
     */
    @NotNull
    Set getCommitIds();

    /**
     * Returns the node for the specified commit of this graph.
     *
     * @param commitId    the id of a commit
     * @return the topologic node for {@code commitId} or <code>null</code> if this graph does not contain the commit
     */
    @Nullable
    TopoEntry getCommitEntry(@NotNull ShaSource commitId);

    /**
     * Returns the reference state with the specified name.
     *
     * @param refName     the reference name
     * @return the state for the reference with name {@code refName} or <code>null</code> if unknown
     */
    @Nullable
    BranchDivergence getRefEntry(@NotNull RefName refName);

    /**
     * Returns the commit id of {@code HEAD}.
     *
     * @return the commit id for {@code HEAD} or <code>null</code>
     */
    @Nullable
    ShaSource getHeadId();

    /**
     * Returns the commit id of the specified reference.
     *
     * @param refName     the name of a reference
     * @return the commit identifier of {@code refName} or <code>null</code>
     */
    @Nullable
    ShaSource getRefTarget(@NotNull RefName refName);

    /**
     * Walks through the revision graph, starting at the specified commit(s).
     *
     * @param startIds    the starting commit identifiers
     * @param processor   the commit processor to be called for each commit of this graph
     */
    void walk(@NotNull Set startIds, @NotNull TopoProcessor processor);
}
