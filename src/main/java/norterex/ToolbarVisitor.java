package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Walks a toolbar layout: each group, then each toolbar item in it.
 */
public abstract class ToolbarVisitor {
	protected void visitNode(@NotNull ToolbarNode node) {
		for (Object entry : node.getEntries()) {
			if (entry instanceof ToolbarItem) {
				visitItem((ToolbarItem) entry);
			}
		}
	}

	protected abstract void visitItem(@NotNull ToolbarItem item);
}
