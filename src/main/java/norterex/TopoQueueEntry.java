package norterex;

/**
 * A commit waiting in a {@link TopoWalker} queue: its entry, with the depth computed for it once
 * and its commit id and topo index read from the entry.
 */
final class TopoQueueEntry {
    final TopoEntry entry;
    final ShaSource commitId;
    final long topoIndex;
    final int depth;

    TopoQueueEntry(TopoEntry entry, int depth) {
        this.entry = entry;
        this.commitId = entry.getCommit();
        this.topoIndex = entry.getTopoIndex();
        this.depth = depth;
    }
}
