/*
 * Stateless planner: plan always returns null, and remap and apply do nothing; INSTANCE, set in
 * the static initializer, is the only instance.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

class NoOpPlanner implements Planner {
	protected static final NoOpPlanner INSTANCE;
	
	private NoOpPlanner() {
	}

	@Override
	public void remap(Map mapping) {
	}

	@Nullable
	@Override
	public PlanResult plan(List graph) {
		return null;
	}

	@Override
	public void apply(CommitNode node) {
	}

	static {
		INSTANCE = new NoOpPlanner();
	}
}
