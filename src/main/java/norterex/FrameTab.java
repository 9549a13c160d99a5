package norterex;

/**
 * The kind of a {@link MainFrame}: the main window with its repositories, or the log window.
 */
public enum FrameTab {
	main,
	log
}
