package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the plain composites that group controls inside panels.
 */
public final class CompositeFactory {

	private CompositeFactory() {
	}

	/**
	 * @return a new composite without border or layout in the parent
	 */
	@NotNull
	public static Composite create(@NotNull Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
}
