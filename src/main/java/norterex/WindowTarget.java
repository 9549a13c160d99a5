package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window a file window is opened from: its dialogs (errors, questions) go over it.
 */
public interface WindowTarget {
	@NotNull
	DialogHost getOwner();
}
