package norterex;

import java.util.Collection;

class CommitSizeWalker extends ReferenceWalker {
	final CommitIndex commitSource;

	CommitSizeWalker(Collection roots, ReferenceFilter visitor, CommitIndex commitSource) {
		// Assigned before the super constructor runs, as it may already need the sizes
		this.commitSource = commitSource;
		super(roots, visitor);
	}

	@Override
	protected int sizeOf(Reference ref) {
		final CommitInfo info = this.commitSource.get(ref.getTarget());
		return info.size();
	}
}
