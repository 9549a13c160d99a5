package norterex;

/**
 * How Flusher flushes a sink.
 */
public enum FlushMode {
	/**
	 * Flushes the sink itself.
	 */
	DEFAULT
}
