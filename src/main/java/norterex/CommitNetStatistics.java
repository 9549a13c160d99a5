package norterex;

/**
 * Counters of the work a {@link CommitNet} has done, for its statistics log.
 */
final class CommitNetStatistics {
	/** Full rebuilds after the refs changed. */
	int rebuilds;
	/** Updates that walked the whole commit cache. */
	int wholeCacheUpdates;
	/** Commits handed to the net by walks. */
	int count;
	/** Nodes visited while computing reachability. */
	int divergenceVisits;
	/** Divergence entries counted at nodes. */
	int edgeVisits;
}
