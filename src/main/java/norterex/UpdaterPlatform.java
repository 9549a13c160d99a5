/*
 * Defines the per-OS steps of an update: locate and unpack a bundled JRE, copy an icon, generate a
 * launcher script, and run that script either directly or elevated. createLauncherScript produces
 * the file that launchDirectly and launchElevated receive as launcherScript. Those launch methods
 * block until the script finishes and report failure by throwing.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface UpdaterPlatform {

	@NotNull
	RepoPath getJreDirectory();

	File createJreArchive(@NotNull File tempDir) throws IOException;

	void extractJre(@NotNull File jre, @NotNull File tempPath, @NotNull BackgroundExecutor executor) throws ProcessException;

	/**
	 * A null norteRexExe selects elevated mode, in which the launcher does not restart the
	 * application.
	 */
	@NotNull
	File createLauncherScript(@NotNull String jvmArguments,
							  @Nullable File norteRexExe,
							  @NotNull File norteRexApp,
							  @NotNull File jreLauncher,
							  @NotNull File statusFileDir,
							  @NotNull File statusFile,
							  @NotNull File jvmLogFile,
							  File jvmErrorLog, File runningMarker) throws IOException;

	/**
	 * Runs the launcher script without elevation, from statusFileDir, with stdout and stderr sent
	 * to the given files, and waits for it. Of its parameters, only launcherScript, statusFileDir
	 * and the two output files are used. A nonzero exit, such as the launchers' 31 after a java
	 * failure, is logged and thrown as an UpdateException whose last flag is true only for a
	 * negative code.
	 */
	default void launchDirectly(@NotNull File launcherScript,
								@NotNull File jreLauncher,
								@NotNull File outDir,
								@NotNull File statusFileDir,
								@NotNull File statusFile,
								File stdOutputFile,
								File stdErrorFile,
								File runningMarker,
								File jvmErrorLog,
								ResourceFinder finder,
								File directoryFile) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder();
		builder.command(launcherScript.getAbsolutePath());
		builder.redirectOutput(stdOutputFile);
		builder.redirectError(stdErrorFile);
		builder.directory(statusFileDir);

		Process process = UpdaterSupport.startProcess(builder);
		int retcode = process.waitFor();
		if (retcode != 0) {
			AppLogger.getLogger().error("Launcher invocation of '" + launcherScript.getAbsolutePath() + "' failed with result=" + retcode);
			throw new UpdateException("Launching updater directly failed.",
									  "launching updater directly failed (" + retcode + ")",
									  "The process could not be started.", null,
									  false, retcode < 0);
		}
	}

	void launchElevated(@NotNull File launcherScript,
						@NotNull File norteRexApp,
						@NotNull File outDir,
						@NotNull File statusFileDir,
						@NotNull File statusFile,
						File stdOutputFile,
						File stdErrorFile,
						File runningMarker,
						File jvmErrorLog,
						ResourceFinder finder,
						File directoryFile) throws IOException, InterruptedException;

	/**
	 * Implementations may do nothing here; the macOS one copies icon.icns into tempDir for later
	 * use as the Dock icon.
	 */
	void copyIcon(@NotNull ResourceFinder resourceFinder, @NotNull File tempDir, @NotNull File tempPath) throws IOException;
}
