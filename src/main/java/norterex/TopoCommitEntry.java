package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable graph entry. node stays null until the entry is visited; toString handles that case, but
 * getCommit and getTopoIndex need a node.
 */
class TopoCommitEntry extends TopoEntry {
    private static final ShaSource[] EMPTY_IDS = new ShaSource[0];
    boolean visited;
    boolean finished;
    /**
     * Shared empty lists, used until the parents are linked.
     */
    List children = Collections.emptyList();
    List parents = Collections.emptyList();
    ShaSource[] parentIds;
    CommitNode node;
    @Nullable
    Set pendingChildren;
    @Nullable
    Set ancestors;

    @Override
    public ShaSource getCommit() {
        return node.getCommit();
    }

    @Override
    public long getTopoIndex() {
        return node.getTopoIndex();
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public ShaSource[] getParentIds() {
        return parentIds;
    }

    @Override
    public List getParents() {
        return parents;
    }

    @Override
    public String toString() {
        return node != null ? node.getCommit().getSha() : "<null>";
    }

    static List parentsOf(TopoCommitEntry e) {
        return e.parents;
    }

    {
        // Starts every entry with the shared empty array, so getParentIds never returns null.
        parentIds = EMPTY_IDS;
    }
}
