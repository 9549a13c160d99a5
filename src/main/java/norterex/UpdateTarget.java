package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The installation an update replaces: its directory, the command that started the program (to
 * start it again), how the program ends, and where the updater keeps its files.
 */
final class UpdateTarget {
	@Nullable
	private static volatile UpdateTarget current;

	@Nullable
	private final File installDirectory;
	@NotNull
	private final List<String> startCommand;
	@NotNull
	private final File workingDirectory;
	@NotNull
	private final File updatesDirectory;
	@NotNull
	private final BackgroundExecutor executor;
	@NotNull
	private final Runnable exit;

	/**
	 * @param installDirectory the directory holding norterex.jar, null if the program does not run
	 *                         from an installation
	 * @param startCommand     the command line that starts the program, run in workingDirectory
	 * @param updatesDirectory where downloads and the updater's scripts and status files go
	 * @param exit             ends the program (on any thread)
	 */
	UpdateTarget(@Nullable File installDirectory, @NotNull List<String> startCommand, @NotNull File workingDirectory, @NotNull File updatesDirectory,
				 @NotNull BackgroundExecutor executor, @NotNull Runnable exit) {
		this.installDirectory = installDirectory;
		this.startCommand = Collections.unmodifiableList(new ArrayList<>(startCommand));
		this.workingDirectory = workingDirectory;
		this.updatesDirectory = updatesDirectory;
		this.executor = executor;
		this.exit = exit;
	}

	/**
	 * Makes the running program's installation the current target: the directory of the jar it
	 * runs from and the command line it was started with.
	 */
	@NotNull
	static UpdateTarget init(@NotNull File updatesDirectory, @NotNull BackgroundExecutor executor, @NotNull Runnable exit) {
		File installDirectory = null;
		try {
			final File location = new File(UpdateTarget.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			installDirectory = location.isFile() ? location.getAbsoluteFile().getParentFile() : null;
		}
		catch (URISyntaxException | IllegalArgumentException e) {
			AppLogger.getLogger().warn("Unknown installation: " + e.getMessage());
		}
		final ProcessHandle.Info info = ProcessHandle.current().info();
		final List<String> command = new ArrayList<>();
		final Optional<String> executable = info.command();
		if (executable.isPresent()) {
			command.add(executable.get());
			info.arguments().ifPresent(arguments -> Collections.addAll(command, arguments));
		}
		final UpdateTarget target = new UpdateTarget(installDirectory, command, new File(System.getProperty("user.dir")), updatesDirectory,
													 executor, exit);
		current = target;
		return target;
	}

	/**
	 * @return the running program's installation, as set by {@link #init}
	 */
	@NotNull
	static UpdateTarget current() {
		return Assertions.assertNotNull(current);
	}

	@Nullable
	File getInstallDirectory() {
		return installDirectory;
	}

	@NotNull
	File getUpdatesDirectory() {
		return updatesDirectory;
	}

	@NotNull
	BackgroundExecutor getExecutor() {
		return executor;
	}

	/**
	 * Whether the command that started the program is known, so it can be started again.
	 */
	boolean canRestart() {
		return !startCommand.isEmpty();
	}

	/**
	 * Starts the program again (see {@link #writeRestartScript}) and ends this one; without a
	 * start command it only ends this one.
	 */
	void restart() {
		if (canRestart()) {
			try {
				FileUtil.mkdirsOrThrow(updatesDirectory);
				final File script = writeRestartScript(FileUtil.createTempDirIn(updatesDirectory, "sy-restart", null));
				final Process process = new ProcessBuilder(script.getAbsolutePath()).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
				process.waitFor();
			}
			catch (IOException e) {
				AppLogger.getLogger().error("Could not start " + AbstractAppDelegate.APP_NAME + " again", e);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		exit();
	}

	/**
	 * Ends the program.
	 */
	void exit() {
		exit.run();
	}

	/**
	 * Writes an executable script into dir that starts the program again with its start command,
	 * detached (in a session of its own) and a moment later, so the script returns at once and
	 * this program has ended by then.
	 */
	@NotNull
	File writeRestartScript(@NotNull File dir) throws IOException {
		final File script = FileUtil.createTempFile("sy-restart", ".sh", dir);
		final StringBuilder command = new StringBuilder();
		for (String part : startCommand) {
			command.append(' ').append(quote(part));
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(script))) {
			writer.println("#!/bin/sh");
			writer.println("cd " + quote(workingDirectory.getAbsolutePath()) + " || exit 1");
			writer.println("setsid nohup sh -c 'sleep 1; exec \"$0\" \"$@\"'" + command + " < /dev/null > /dev/null 2>&1 &");
			writer.println("exit 0");
		}
		if (!script.setExecutable(true)) {
			throw new IOException("Could not set executable-flag for '" + script.getAbsolutePath() + "'.");
		}
		return script;
	}

	/**
	 * @return the text as one word for the shell, in single quotes
	 */
	@NotNull
	static String quote(@NotNull String text) {
		return "'" + text.replace("'", "'\\''") + "'";
	}
}
