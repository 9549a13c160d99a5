package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window a menu belongs to.
 */
public final class MenuContext {
	private final Shell shell;

	public MenuContext(@NotNull Shell shell) {
		this.shell = shell;
	}

	@NotNull
	public Shell getShell() {
		return shell;
	}
}
