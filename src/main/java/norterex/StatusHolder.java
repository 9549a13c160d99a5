package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a current entry that may be replaced over time; readers ask for it on every use.
 */
public interface StatusHolder {
	@NotNull
	Entry getCurrent();

	/**
	 * One entry of the source, with its status and the status's code.
	 */
	interface Entry {
		Status getCurrentStatus();

		int getStatusCode();
	}
}
