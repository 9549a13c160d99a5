package norterex;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out the branch selected in the branches list: the planner makes the step that checks out
 * the selected ref (the local branch, else the remote-tracking one), which then runs.
 */
final class CheckoutHelper {
	private CheckoutHelper() {
	}

	static void checkout(@NotNull RefSelection selection, @NotNull BranchCheckout checkout,
			@NotNull BiFunction<RefName, BranchCheckout, Consumer<BranchCheckout>> planner) {
		final BranchRef ref = selection.getLocalBranch() != null ? selection.getLocalBranch() : selection.getRemoteBranch();
		if (ref != null) {
			planner.apply(ref, checkout).accept(checkout);
		}
	}
}
