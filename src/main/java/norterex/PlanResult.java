package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A planner's finding: the state's name ("merging", "bisecting") and whether the working-tree
 * node takes the plan ({@link Planner#apply}).
 */
final class PlanResult {
	@NotNull
	private final String name;
	private final boolean apply;

	PlanResult(@NotNull String name, boolean apply) {
		this.name = name;
		this.apply = apply;
	}

	@NotNull
	String getName() {
		return name;
	}

	boolean isApply() {
		return apply;
	}
}
