package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a push sends: the local source (empty to delete the destination) and the destination on
 * the remote.
 */
public final class RefSpec {
	@NotNull
	private final String source;
	@NotNull
	private final String destination;
	private final boolean force;

	private RefSpec(@NotNull String source, @NotNull String destination, boolean force) {
		this.source = source;
		this.destination = destination;
		this.force = force;
	}

	@NotNull
	public static RefSpec create(@NotNull String source, @NotNull String destination, boolean force) {
		return new RefSpec(source, destination, force);
	}

	@NotNull
	public String getSource() {
		return source;
	}

	@NotNull
	public String getDestination() {
		return destination;
	}

	public boolean isForce() {
		return force;
	}

	@Override
	public String toString() {
		return (force ? "+" : "") + source + ":" + destination;
	}
}
