package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives statistics messages, such as slow graph layouts.
 */
public interface StatLog {
	StatLog NONE = message -> {
	};

	void logStat(@NotNull String message);
}
