package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A branch label selected in the commit graph.
 */
public final class BranchNode {
	@NotNull
	private final Ref ref;

	BranchNode(@NotNull Ref ref) {
		this.ref = ref;
	}

	@NotNull
	Ref getRef() {
		return ref;
	}
}
