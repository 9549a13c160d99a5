package norterex;

import java.util.Collection;

class CommitTimeWalker extends TopoWalker {
	final CommitIndex commitIndex;

	CommitTimeWalker(Collection roots, TopoProcessor visitor, CommitIndex commitIndex) {
		super(roots, visitor);
		this.commitIndex = commitIndex;
	}

	@Override
	protected int computeDepth(TopoEntry entry) {
		// The roots are sized while the super constructor runs, before commitIndex is set: they
		// take the commit time (in seconds) their walk record carries.
		if (this.commitIndex == null) {
			return (int) (((TopoCommitEntry) entry).node.getTime() / 1000);
		}
		final CommitInfo info = this.commitIndex.get(entry.getCommit());
		return info.getCommitTime();
	}
}
