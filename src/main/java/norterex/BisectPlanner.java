/*
 * Planner whose plan step rewrites each node's SHA in place through the resolver, skipping nodes
 * that have none, and always returns a result labelled "bisecting"; remap and apply do nothing.
 */
package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BisectPlanner implements Planner {
	private final ShaResolver resolver;

	protected BisectPlanner(@NotNull ShaResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public void remap(Map mapping) {
	}

	@Override
	public PlanResult plan(List graph) {
		for (Object o : graph) {
			final CommitNode node = (CommitNode) o;
			final ShaSource sha = node.getSha();
			if (sha == null) {
				continue;
			}
			node.setSha(this.resolver.resolve(sha));
		}
		return new PlanResult("bisecting", false);
	}

	@Override
	public void apply(CommitNode node) {
	}
}
