package norterex;

/**
 * A window that shows a file's lines and can go to one of them.
 */
public interface LineNavigable {
	/**
	 * Selects the line and scrolls to it.
	 *
	 * @param line zero-based; out of range lines are ignored
	 */
	void goToLine(int line);
}
