package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.GlobalSettings;

import org.jetbrains.annotations.NotNull;

/**
 * What the windows for Mercurial repositories are made with: the program's window manager and
 * the configured hg executable, which runs their commands.
 */
public final class HgContext {
	private final FrameManager manager;
	private final GlobalSettings settings;
	private final BackgroundExecutor executor;

	public HgContext(@NotNull FrameManager manager, @NotNull GlobalSettings settings, @NotNull BackgroundExecutor executor) {
		this.manager = manager;
		this.settings = settings;
		this.executor = executor;
	}

	@NotNull
	public FrameManager getManager() {
		return manager;
	}

	/**
	 * Runs hg with the arguments in the repository and waits for it.
	 *
	 * @return what it printed
	 * @throws ProcessException if no hg executable is configured, or hg fails
	 */
	@NotNull
	public String run(@NotNull File root, @NotNull List<String> arguments) throws ProcessException {
		final String hg = settings.getHgExecutable().get();
		if (hg == null) {
			throw new ProcessException("No Mercurial executable is configured.", -1, null);
		}
		final List<String> command = new ArrayList<>(List.of(hg, "--cwd", root.getPath()));
		command.addAll(arguments);
		return ProcessHelper.runCommand(command, executor);
	}
}
