package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu action with a fixed title that runs {@link #execute()} when selected.
 */
abstract class Action extends Item {
	protected Action(@NotNull String label) {
		setTitle(label);
	}

	protected abstract void execute();

	@Override
	protected void perform() {
		execute();
	}
}
