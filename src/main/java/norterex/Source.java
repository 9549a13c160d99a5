package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Carries out write requests and tells its current state.
 */
public interface Source {
	State currentState();

	void process(@NotNull WriteRequest request, @NotNull WriteOptions options) throws IOException;
}
