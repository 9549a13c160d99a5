/*
 * Prepares and runs an update on Linux. A JRE shipped as a .tar.gz is unpacked with tar into the
 * repo-relative jre directory, and a generated sh launcher runs that JRE's java with the given
 * arguments. The launcher and the pkexec wrapper from launchElevated share three files: a running
 * marker, a JVM error log and a status file. The launcher deletes the marker first, and on a java
 * failure it writes a comma-separated status line and exits 31. The wrapper reads these to choose
 * its own exit code, which launchElevated maps to cancellation or failure.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinuxUpdaterPlatform implements UpdaterPlatform {

	@Override
	@NotNull
	public RepoPath getJreDirectory() {
		return RepoPath.fromRelative("jre");
	}

	@Override
	public File createJreArchive(@NotNull File tempDir) throws IOException {
		// Creates a file in tempDir with the sy-jre prefix and a .tar.gz suffix, matching the gzip
		// tar format that extractJre unpacks with -xzf.
		return FileUtil.createTempFile("sy-jre", ".tar.gz", tempDir);
	}

	@Override
	public void extractJre(@NotNull File file, @NotNull File jreTarget, @NotNull BackgroundExecutor executor) throws ProcessException {
		// tar -C unpacks into jreTarget, so the archive's own top-level layout decides where
		// bin/java ends up; the command's output is only logged.
		String output = ProcessHelper.runCommand(Arrays.asList("tar", "-xzf", file.getAbsolutePath(),
															  "-C", jreTarget.getAbsolutePath()),
												 executor);
		AppLogger.getLogger().info("extracting jre: " + output);
	}

	@Override
	public void copyIcon(@NotNull ResourceFinder resourceFinder, @NotNull File tempDir, @NotNull File resourceDir) {
		// not needed
	}

	@NotNull
	@Override
	public File createLauncherScript(@NotNull String jvmArguments,
									 @Nullable File norteRexExe,
									 @NotNull File norteRexApp,
									 @NotNull File jreLauncher,
									 @NotNull File statusFileDir,
									 @NotNull File statusFile,
									 @NotNull File jvmLogFile,
									 File jvmErrorLog,
									 File runningMarker) throws IOException {

		// A null norteRexExe means the launcher runs elevated and does not restart the
		// application. The mode is written as "elevated" or "direct" into each status line.
		final boolean elevated = (norteRexExe == null);
		// The script is created in statusFileDir, beside the status file; that directory is also
		// the working directory used by launchDirectly and launchElevated.
		File linuxLauncher = FileUtil.createTempFile("sy-launcher", ".sh", statusFileDir);
		try (PrintWriter writer = new PrintWriter(new FileWriter(linuxLauncher))) {
			// Deleting the running marker is the first action, so a marker that still exists after
			// the script returns shows the launcher never started.
			writer.println("rm \"" + runningMarker.getAbsolutePath() + "\"");
			// The debug.launcher.javaExecutable setting, when present, replaces the bundled
			// bin/java. jvmArguments is pasted in unquoted, so it must already be shell-quoted.
			// JVM stdout and stderr both go to jvmLogFile.
			writer.println("\"" +
						   Settings.getString("debug.launcher.javaExecutable",
												new File(jreLauncher, "bin/java").getAbsolutePath()) + "\" " +
						   jvmArguments + " > \"" + jvmLogFile.getAbsolutePath() + "\" 2>&1");
			writer.println("retcode=$?");
			// On a nonzero JVM exit, the status line names java if the JVM error log exists and
			// updater otherwise. For example, exit 1 with no such log in elevated mode writes
			// updater,1,elevated,<run id>, and the script then exits 31.
			writer.println("if [ $retcode != 0 ] ; then");
			writer.println("  if [ -f \"" + jvmErrorLog.getAbsoluteFile() + "\" ] ; then");
			writer.println("    echo \"java,$retcode," + (elevated ? "elevated" : "direct") + "," +
						   AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("  else ");
			writer.println("    echo \"updater,$retcode," + (elevated ? "elevated" : "direct") + "," +
						   AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("  fi");
			writer.println("  exit 31");
			writer.println("fi");
			// Only direct mode restarts the application. If that restart fails, a norterex status
			// line is written, but the script still exits 0.
			if (norteRexExe != null) {
				writer.println("\"" + norteRexExe.getAbsolutePath() + "\"");
				writer.println("retcode2=$?");
				writer.println("if [ $retcode2 != 0 ] ; then");
				writer.println("  echo \"norterex,$retcode2,direct," + AppLogger.getRunId() + "\" > \"" +
							   statusFile.getAbsolutePath() + "\"");
				writer.println("  exit 0");
				writer.println("fi");
			}
			writer.println("exit 0");
		}
		// launchDirectly and the pkexec wrapper both execute this file by its path, so it has to
		// carry the executable flag.
		if (!linuxLauncher.setExecutable(true)) {
			throw new IOException("Could not set executable-flag for '" + linuxLauncher.getAbsolutePath() + "'.");
		}

		return linuxLauncher;
	}

	@Override
	public void launchElevated(@NotNull File launcherScript,
							   @NotNull File norteRexApp,
							   @NotNull File outDir,
							   @NotNull File statusFileDir,
							   @NotNull File statusFile,
							   File stdOutputFile,
							   File stdErrorFile,
							   File runningMarker,
							   File jvmErrorLog,
							   ResourceFinder finder,
							   File directoryFile) throws IOException, InterruptedException {
		// pkexec starts its program with a reduced environment, so these display and toolkit
		// variables are handed to the launcher through env.
		StringBuilder environment = new StringBuilder();
		UpdaterSupport.appendEnvironment("DISPLAY", environment);
		UpdaterSupport.appendEnvironment("XAUTHORITY", environment);
		UpdaterSupport.appendEnvironment("SWT_GTK3", environment);
		UpdaterSupport.appendEnvironment("LD_LIBRARY_PATH", environment);
		UpdaterSupport.appendEnvironment("LIBOVERLAY_SCROLLBAR", environment);
		UpdaterSupport.appendEnvironment("UBUNTU_MENUPROXY", environment);

		File linuxScript = FileUtil.createTempFile("sy-elevation", ".sh", statusFileDir);
		try (PrintWriter writer = new PrintWriter(new FileWriter(linuxScript))) {
			writer.println("#!/bin/sh");
			writer.println("pkexec env " + environment.toString() + " \"" + launcherScript.getAbsolutePath() + "\"");
			writer.println("retcode=$?");
			// Branches are tested in order. Success restarts norteRexApp as the calling user. A
			// 126, which pkexec uses for a dismissed authorization dialog, passes through. A
			// surviving marker gives pkexec1, an existing JVM error log gives pkexec2, and the
			// launcher's 31 becomes 126. Example: java exits 1 with no error log, so the launcher
			// exits 31; the marker is gone, so this script exits 126.
			writer.println("if [ $retcode -eq 0 ] ; then");
			writer.println("  \"" + norteRexApp.getAbsolutePath() + "\"");
			writer.println("elif [ $retcode -eq 126 ] ; then");
			writer.println("  exit $retcode");
			writer.println("elif [ -f \"" + runningMarker.getAbsolutePath() + "\" ] ; then");
			writer.println("  echo \"pkexec1,$retcode," + AppLogger.getRunId() + "\" > \"" +
						   statusFile.getAbsolutePath() + "\"");
			writer.println("  exit 1");
			writer.println("elif [ -f \"" + jvmErrorLog.getAbsolutePath() + "\" ] ; then");
			writer.println("  echo \"pkexec2,$retcode," + AppLogger.getRunId() + "\" > \"" +
						   statusFile.getAbsolutePath() + "\"");
			writer.println("  exit 2");
			writer.println("elif [ $retcode -eq 31 ] ; then");
			writer.println("  exit 126"); // 126 means "cancelled"
			writer.println("fi");
			writer.println("exit $retcode");
		}
		if (!linuxScript.setExecutable(true)) {
			throw new IOException("Could not set executable-flag for '" + linuxScript.getAbsolutePath() + "'.");
		}

		ProcessBuilder builder = new ProcessBuilder();
		builder.command(linuxScript.getAbsolutePath());
		builder.redirectOutput(stdOutputFile);
		builder.redirectError(stdErrorFile);
		builder.directory(statusFileDir);

		Process process = UpdaterSupport.startProcess(builder);
		// Blocks until the wrapper exits. Both cancel paths end in 126; any other nonzero code
		// becomes an UpdateException.
		int retcode = process.waitFor();
		if (retcode == 126) {
			throw new UpdateCancelledException();
		} else if (retcode != 0) {
			throw new UpdateException("Launching updater failed.",
									  "launching Linux updater failed: " + retcode,
									  "The process could not be started.", null,
									  false, true);
		}
	}
}
