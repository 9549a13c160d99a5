package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something a view lets the user select.
 */
public interface SelectableItem {
	@NotNull
	String getName();
}
