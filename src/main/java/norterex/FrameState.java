package norterex;

/**
 * Whether a {@link MainFrame} is free to take another repository.
 */
public enum FrameState {
	IDLE,
	BUSY
}
