package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One run of repository commands: collects what they report; it is never cancelled.
 */
final class RunContext implements OperationMonitor, MessageSink {
	final List<String> messages = new ArrayList<>();

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void report(@NotNull String message) {
		messages.add(message);
	}
}
