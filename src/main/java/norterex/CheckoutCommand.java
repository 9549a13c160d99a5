package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out a revision: a local branch by its ref, anything else (a remote-tracking branch, a
 * commit) detached; afterwards the log selects the anchor, also in the branches list if forced.
 */
final class CheckoutCommand {
	@NotNull
	private final ShaSource target;
	@Nullable
	final SelectionAnchor anchor;
	private final boolean keepChanges;
	final boolean forceAnchor;

	CheckoutCommand(@NotNull ShaSource target, @Nullable SelectionAnchor anchor, @NotNull RefUpdateMode mode, boolean keepChanges,
			boolean forceAnchor) {
		this.target = target;
		this.anchor = anchor;
		this.keepChanges = keepChanges;
		this.forceAnchor = forceAnchor;
	}

	void run(@NotNull ViewContext context, @NotNull RunContext ctx) throws StreamException {
		final Ref ref = target instanceof Ref ? (Ref) target : Ref.commit(target.getSha());
		new BranchOperations(context).checkout(ref, null, false, keepChanges, ctx, ctx, ProgressOptions.NONE);
	}
}
