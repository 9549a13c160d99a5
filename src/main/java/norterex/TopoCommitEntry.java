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
    WalkedCommit node;
    @Nullable
    Set pendingChildren;
    @Nullable
    Set ancestors;
    /** The refs pointing to this commit, sorted by {@link RefComparators#DEFAULT}. */
    List<Ref> refs = Collections.emptyList();
    /** Whether a local branch reaches this commit, and whether a remote-tracking branch (or remote ref) does. */
    boolean localReachable;
    boolean remoteReachable;
    /** Divergence entries carried here during a count, from the branch side and from the target side. */
    @Nullable
    Set<DivergenceEntry> downstreamEntries;
    @Nullable
    Set<DivergenceEntry> upstreamEntries;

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

    @SuppressWarnings("unchecked")
    static List<TopoCommitEntry> getParents(TopoCommitEntry e) {
        return e.parents;
    }

    /**
     * The commit of this entry (same as {@link #getCommit()}).
     */
    Sha getSha() {
        return node.getSha();
    }

    /**
     * Same as {@link #getTopoIndex()}.
     */
    long getIndex() {
        return getTopoIndex();
    }

    /**
     * Whether a local branch has this commit but no remote ref does: it would be pushed (mirror
     * remotes left out when commitnet.ignoreMirrorRemotes is on).
     */
    public boolean isPushable() {
        return localReachable && !remoteReachable;
    }

    /**
     * Whether the commit is not pushable (a remote ref has it, or no local branch does).
     */
    boolean isPushed() {
        return !isPushable();
    }

    /**
     * The reachability as bits: {@link #LOCAL} from a local branch, {@link #REMOTE} from a remote ref.
     */
    int getFlags() {
        return (localReachable ? LOCAL : 0) | (remoteReachable ? REMOTE : 0);
    }

    static final int LOCAL = 1;
    static final int REMOTE = 2;

    {
        // Starts every entry with the shared empty array, so getParentIds never returns null.
        parentIds = EMPTY_IDS;
    }
}
