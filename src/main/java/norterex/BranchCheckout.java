package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out the branches selected in the log window with its command runner; as the settings of
 * a checkout it gives the revision a selected ref stands for.
 */
final class BranchCheckout {
	private final CommandRunner runner;

	BranchCheckout(@NotNull CommandRunner runner) {
		this.runner = runner;
	}

	/**
	 * Checks out the branch of a graph label; the log then selects it.
	 */
	void checkout(@NotNull BranchNode branch, @NotNull CheckoutMode mode) {
		final SelectionAnchor anchor = BranchAnchors.of(new BranchRef(branch.getRef()));
		runner.run(new CheckoutCommand(branch.getRef(), anchor, RefUpdateMode.SET, mode == CheckoutMode.KEEP_CHANGES, true), false,
				runner.createContext());
	}

	@NotNull
	RefResolver getRefResolver() {
		return ref -> ref instanceof BranchRef ? ((BranchRef) ref).getRef() : (Ref) ref;
	}
}
