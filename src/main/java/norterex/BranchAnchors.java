package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the selection anchors of branches.
 */
final class BranchAnchors {
	private BranchAnchors() {
	}

	/**
	 * @return the anchor on the branch; for {@link BranchRef#DEFAULT} the branch HEAD is on (HEAD
	 * itself while detached)
	 */
	@NotNull
	static SelectionAnchor of(@NotNull BranchRef branch) {
		if (branch != BranchRef.DEFAULT) {
			return context -> branch.getRef();
		}
		return context -> {
			final Ref current = context.getCurrentBranch();
			return current != null ? current : Ref.HEAD;
		};
	}
}
