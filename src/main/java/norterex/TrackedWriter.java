/*
 * Passes each write request to the wrapped source and, only if that returns without an exception,
 * flushes the tracker's sink and then calls the no-argument flush. State queries go straight to
 * the delegate.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TrackedWriter implements Source {
	private final Source delegate;
	private final Tracker tracker;

	public TrackedWriter(Source delegate, Tracker tracker) {
		this.delegate = delegate;
		this.tracker = tracker;
	}

	@Override
	public State currentState() {
		return delegate.currentState();
	}

	@Override
	public void process(@NotNull WriteRequest request, @NotNull WriteOptions options) throws IOException {
		delegate.process(request, options);
		Flusher.flush(tracker.getSink(), FlushMode.DEFAULT);
		Flusher.flush();
	}
}
