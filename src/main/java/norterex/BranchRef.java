package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch as a checkout target and as what the log selects after it; {@link #DEFAULT} stands for
 * the branch HEAD is on after the checkout.
 */
class BranchRef implements RefName {
	static final BranchRef DEFAULT = new BranchRef(Ref.HEAD);

	@NotNull
	private final Ref ref;

	BranchRef(@NotNull Ref ref) {
		this.ref = ref;
	}

	@NotNull
	Ref getRef() {
		return ref;
	}

	@Override
	public String getDisplayName() {
		return ref.getDisplayName();
	}
}
