/*
 * Answers each status query by asking the holder for its current object at that moment, so nothing
 * is cached here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DelegatingStatus implements StatusSource {
	private final StatusHolder source;

	public DelegatingStatus(@NotNull StatusHolder source) {
		this.source = source;
	}

	@Override
	public Status getStatus() {
		return source.getCurrent().getCurrentStatus();
	}

	@Override
	public int getStatusCode() {
		return source.getCurrent().getStatusCode();
	}
}
