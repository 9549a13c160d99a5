package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs external programs and collects what they print.
 */
public final class ProcessHelper {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.process");

	private ProcessHelper() {
	}

	/**
	 * Runs the command and waits for it; its error output is read on one of the config's threads
	 * meanwhile.
	 *
	 * @return what the command printed, its output followed by its error output
	 * @throws ProcessException if it could not be started or exits with a code other than 0
	 */
	@NotNull
	public static String runCommand(@NotNull List<String> command, @NotNull BackgroundExecutor config) throws ProcessException {
		LOG.debug("running " + FileUtil.joinCommand(command));
		final Process process;
		try {
			process = new ProcessBuilder(command).start();
		}
		catch (IOException e) {
			throw new ProcessException("Could not run " + FileUtil.joinCommand(command) + ": " + e.getMessage(), -1, e);
		}
		final CompletableFuture<String> error = new CompletableFuture<>();
		config.execute(() -> {
			try {
				error.complete(readAll(process.getErrorStream()));
			}
			catch (IOException e) {
				error.completeExceptionally(e);
			}
		});
		try {
			// the command gets no input
			process.getOutputStream().close();
			final String output = readAll(process.getInputStream()) + error.get();
			final int exitCode = process.waitFor();
			if (exitCode != 0) {
				throw new ProcessException(FileUtil.joinCommand(command) + " failed (" + exitCode + "): " + output.trim(), exitCode, null);
			}
			return output;
		}
		catch (IOException | ExecutionException e) {
			throw new ProcessException("Could not read the output of " + FileUtil.joinCommand(command) + ": " + e.getMessage(), -1, e);
		}
		catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new ProcessException(FileUtil.joinCommand(command) + " was interrupted", -1, e);
		}
	}

	/**
	 * Runs the command and waits for it; its error output is copied to stderr on one of the
	 * config's threads meanwhile.
	 *
	 * @param environment      changes to the program's environment, null for none
	 * @param workingDirectory null for the current directory
	 * @param stdout           receives the program's output
	 * @param throwOnError     whether an exit code other than 0 throws instead of being returned
	 * @param input            written to the program's input, null for none
	 * @param monitor          stops the program when cancelled, null if it can't be cancelled
	 * @return the program's exit code
	 * @throws ProcessException if it could not be run, was cancelled, or failed with throwOnError
	 */
	public static int execute(@NotNull List<String> command, @Nullable ProcessEnvironment environment, @Nullable File workingDirectory,
							  @NotNull OutputSink stdout, @NotNull OutputStream stderr, @NotNull ProcessHandler handler, boolean throwOnError,
							  @Nullable byte[] input, @Nullable ProgressMonitor monitor, @NotNull BackgroundExecutor config) throws ProcessException {
		final String commandLine = FileUtil.joinCommand(command);
		LOG.debug("running " + commandLine);
		final ProcessBuilder builder = new ProcessBuilder(command);
		if (workingDirectory != null) {
			builder.directory(workingDirectory);
		}
		if (environment != null) {
			environment.applyTo(builder.environment());
		}
		if (stdout == OutputSink.DISCARD) {
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		final Process process;
		try {
			process = builder.start();
		}
		catch (IOException e) {
			throw new ProcessException("Could not run " + commandLine + ": " + e.getMessage(), -1, e);
		}
		handler.started(process);
		final CompletableFuture<Void> error = new CompletableFuture<>();
		config.execute(() -> {
			try {
				process.getErrorStream().transferTo(stderr);
				error.complete(null);
			}
			catch (IOException e) {
				error.completeExceptionally(e);
			}
		});
		try {
			try (OutputStream in = process.getOutputStream()) {
				if (input != null) {
					in.write(input);
				}
			}
			if (stdout != OutputSink.DISCARD) {
				final InputStream out = process.getInputStream();
				final byte[] buffer = new byte[8192];
				for (int n = out.read(buffer); n >= 0; n = out.read(buffer)) {
					stdout.write(buffer, n);
				}
			}
			while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
				if (monitor != null && monitor.isCancelled()) {
					process.destroy();
					throw new ProcessException(commandLine + " was cancelled", -1, null);
				}
			}
			error.get();
		}
		catch (IOException | ExecutionException e) {
			process.destroy();
			throw new ProcessException("Could not run " + commandLine + ": " + e.getMessage(), -1, e);
		}
		catch (InterruptedException e) {
			process.destroy();
			Thread.currentThread().interrupt();
			throw new ProcessException(commandLine + " was interrupted", -1, e);
		}
		final int exitCode = process.exitValue();
		if (throwOnError && exitCode != 0) {
			throw new ProcessException(commandLine + " failed (" + exitCode + ")", exitCode, null);
		}
		return exitCode;
	}

	@NotNull
	private static String readAll(@NotNull InputStream in) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		return bytes.toString(Charset.defaultCharset());
	}
}
