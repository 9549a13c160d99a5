package norterex;

import java.util.Collection;

class CommitTimeWalker extends TopoWalker {
	final CommitIndex commitSource;

	CommitTimeWalker(Collection roots, TopoProcessor visitor, CommitIndex commitSource) {
		super(roots, visitor);
		this.commitSource = commitSource;
	}

	@Override
	protected int computeDepth(TopoEntry ref) {
		// The roots are sized while the super constructor runs, before commitSource is set: they
		// take the commit time (in seconds) their walk record carries.
		if (this.commitSource == null) {
			return (int) (((TopoCommitEntry) ref).node.getTime() / 1000);
		}
		final CommitInfo info = this.commitSource.get(ref.getCommit());
		return info.getCommitTime();
	}
}
