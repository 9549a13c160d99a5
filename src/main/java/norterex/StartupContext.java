package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the program was started with: its session, the command line's argument, if any, and what
 * to open for it when it names a file (--log, --blame, --deep-git).
 */
public final class StartupContext {
	private final Session session;
	private final String argument;
	private final com.miratra.norterex.OpenRequest openRequest;

	public StartupContext(@NotNull Session session, @Nullable String argument) {
		this(session, argument, null);
	}

	/**
	 * @param openRequest what to open for the file that argument names, null when it names a
	 *                    repository
	 */
	public StartupContext(@NotNull Session session, @Nullable String argument, @Nullable com.miratra.norterex.OpenRequest openRequest) {
		this.session = session;
		this.argument = argument;
		this.openRequest = openRequest;
	}

	@NotNull
	public Session getSession() {
		return session;
	}

	/**
	 * A repository path or URL given on the command line, or the file of the open request.
	 */
	@Nullable
	public String getArgument() {
		return argument;
	}

	/**
	 * What to open for the file the argument names (at a line with a FILE:LINE argument), null
	 * when the argument is a repository path or URL.
	 */
	@Nullable
	public com.miratra.norterex.OpenRequest getOpenRequest() {
		return openRequest;
	}
}
