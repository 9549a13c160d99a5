package norterex;

/**
 * The sizes of the Log's graph: lane width and node diameter, in pixels.
 */
public final class DefaultGraphConfig {
	int getLaneWidth() {
		return 14;
	}

	int getNodeSize() {
		return 8;
	}
}
