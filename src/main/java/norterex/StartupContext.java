package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the program was started with: its session and the command line's argument, if any.
 */
public final class StartupContext {
	private final Session session;
	private final String argument;

	public StartupContext(@NotNull Session session, @Nullable String argument) {
		this.session = session;
		this.argument = argument;
	}

	@NotNull
	public Session getSession() {
		return session;
	}

	/**
	 * A repository path or URL given on the command line.
	 */
	@Nullable
	public String getArgument() {
		return argument;
	}
}
