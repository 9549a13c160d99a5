/*
 * Prepares and runs an update on macOS inside an application bundle. The JRE is unpacked with
 * /usr/bin/tar into Contents/Resources/jre, the bundle icon is copied for use as the Dock icon,
 * and a generated launcher runs the JRE's java. The launcher shares a running marker, a JVM error
 * log and a status file with the osascript wrapper from launchElevated. copyIcon writes the icon
 * under the same name that createLauncherScript looks for in statusFileDir, so the Dock icon only
 * appears when copyIcon has run first with that directory as tempDir.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MacUpdaterPlatform implements UpdaterPlatform {

	@Override
	@NotNull
	public RepoPath getJreDirectory() {
		return RepoPath.fromRelative("Contents/Resources/jre");
	}

	@Override
	public File createJreArchive(@NotNull File tempDir) throws IOException {
		return FileUtil.createTempFile("sy-jre", ".tar.gz", tempDir);
	}

	@Override
	public void extractJre(@NotNull File file, @NotNull File jreTarget, @NotNull BackgroundExecutor executor) throws ProcessException {
		String output = ProcessHelper.runCommand(Arrays.asList("/usr/bin/tar", "-xzf", file.getAbsolutePath(),
															   "-C", jreTarget.getAbsolutePath()),
												 executor);
		AppLogger.getLogger().info("extracting jre: " + output);
	}

	@Override
	public void copyIcon(@NotNull ResourceFinder resourceFinder, @NotNull File tempDir, @NotNull File resourceDir) throws IOException {
		// A missing icon is logged as a warning and skipped, so the update carries on without a
		// Dock icon.
		final RepoPath entry = resourceFinder.find(RepoPath.fromRelative("Contents/Resources/icon.icns"));
		if (entry == null) {
			AppLogger.getLogger().warn("no icon.icns file found");
			return;
		}

		// The prefixed name must match the one createLauncherScript checks for in statusFileDir.
		final File to = new File(tempDir, UpdaterSupport.getIconPrefix() + "icon.icns");
		// The source file is the found entry's relative path resolved against resourceDir.
		FileUtil.copyFile(new File(resourceDir, Assertions.assertNotNull(entry.getRelativePath())), to);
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

		// -Xdock:icon is added only if copyIcon left the file here. The quotes keep a path
		// containing spaces as one shell argument.
		File iconFile = new File(statusFileDir, UpdaterSupport.getIconPrefix() + "icon.icns");
		if (iconFile.isFile()) {
			jvmArguments = "\"-Xdock:icon=" + iconFile.getAbsolutePath() + "\" " + jvmArguments;
		}

		final boolean elevated = (norteRexExe == null);
		File osxLauncher = FileUtil.createTempFile("sy-launcher", ".sh", statusFileDir);
		try (PrintWriter writer = new PrintWriter(new FileWriter(osxLauncher))) {
			writer.println("rm \"" + runningMarker.getAbsolutePath() + "\"");
			// -XstartOnFirstThread makes the JVM run main on the process's first thread, which
			// Cocoa-based GUI code needs. JVM output and errors go to jvmLogFile.
			writer.println("\"" +
						   Settings.getString("debug.launcher.javaExecutable",
												new File(jreLauncher, "bin/java").getAbsolutePath()) + "\" " +
						   "-XstartOnFirstThread " + jvmArguments + " > \"" + jvmLogFile.getAbsolutePath() + "\" 2>&1");
			writer.println("retcode=$?");
			// The status line follows the same rule as the Linux launcher: java when the JVM error
			// log exists, updater otherwise. Each line carries the mode and the run id, and the
			// script then exits 31.
			writer.println("if [ $retcode != 0 ] ; then");
			writer.println("    if [ -f \"" + jvmErrorLog.getAbsoluteFile() + "\" ] ; then");
			writer.println("      echo \"java,$retcode," + (elevated ? "elevated" : "direct") + "," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("    else ");
			writer.println("      echo \"updater,$retcode," + (elevated ? "elevated" : "direct") + "," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("    fi");
			writer.println("  exit 31"); // 31 means "error"
			writer.println("fi");
			if (norteRexExe != null) {
				writer.println("/bin/sleep 2");
				// The application is restarted by opening the bundle, not by running norteRexExe.
				writer.println("/usr/bin/open \"" + norteRexApp.getAbsolutePath() + "\"");
				writer.println("retcode2=$?");
				// A failed reopen is only recorded in the status file; the script still exits 0.
				writer.println("if [ $retcode2 != 0 ] ; then");
				writer.println("  echo \"norterex,$retcode2,direct," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
				writer.println("  exit 0");
				writer.println("fi");
			}
			writer.println("exit 0");
		}
		if (!osxLauncher.setExecutable(true)) {
			throw new IOException("Could not set executable-flag for '" + osxLauncher.getAbsolutePath() + "'.");
		}

		return osxLauncher;
	}

	@Override
	public void launchElevated(@NotNull File launcherScript,
							   @NotNull File norteRexApp,
							   @NotNull File outDir,
							   @NotNull File statusFileDir,
							   @NotNull File statusFile,
							   @NotNull File stdOutputFile,
							   File stdErrorFile,
							   File runningMarker,
							   File jvmErrorLog,
							   ResourceFinder finder,
							   File directoryFile) throws IOException, InterruptedException {
		File osxScript = FileUtil.createTempFile("sy-elevation", ".sh", statusFileDir);
		try (PrintWriter writer = new PrintWriter(new FileWriter(osxScript))) {
			// The single-quoted AppleScript runs the launcher through do shell script with
			// administrator privileges, then echoes ok. The launcher path is wrapped in escaped
			// quotes so paths with spaces survive. stderr is merged into output so AppleScript
			// error text can be matched below.
			writer.println("output=$(/usr/bin/osascript -e 'do shell script \"\\\"" +
						   launcherScript.getAbsolutePath() + "\\\" & echo \\\"ok\\\"\" with administrator privileges' 2>&1)");
			writer.println("retcode=$?");
			// AppleScript error -128 means the user cancelled the password dialog; matching on
			// ancel covers both Cancel and cancel. The [[ ]] pattern test is bash syntax.
			writer.println("if [[ \"$output\" == *\"ancel\"*\"(-128)\"* ]] ; then");
			writer.println("  exit 126"); // 126 means "cancelled"
			// Any output other than exactly ok is treated as an osascript failure and reported as
			// osascript1.
			writer.println("elif [ ! \"$output\" == \"ok\" ] ; then");
			writer.println("  echo \"osascript1,$retcode," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("  exit 1");
			// The remaining checks come in order: a surviving marker gives osascript2 and exit 2,
			// an existing JVM error log gives osascript3 and exit 3, and 31 becomes the cancel
			// code. These status lines have no mode field.
			writer.println("elif [ -f \"" + runningMarker.getAbsoluteFile() + "\" ] ; then");
			writer.println("  echo \"osascript2,$retcode," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("  exit 2");
			writer.println("elif [ -f \"" + jvmErrorLog.getAbsoluteFile() + "\" ] ; then");
			writer.println("  echo \"osascript3,$retcode," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("  exit 3");
			writer.println("elif [ $retcode -eq 31 ] ; then");
			writer.println("  exit 126"); // 126 means "cancelled"
			writer.println("fi");
			// Past the checks, outDir rather than norteRexApp is opened. A failure to open it is
			// recorded in the status file, but the script still exits 0.
			writer.println("/bin/sleep 2");
			writer.println("/usr/bin/open \"" + outDir.getAbsolutePath() + "\"");
			writer.println("retcode2=$?");
			writer.println("if [ $retcode2 != 0 ] ; then");
			writer.println("   echo \"norterex,$retcode2," + AppLogger.getRunId() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
			writer.println("fi");
			writer.println("exit 0");
		}
		if (!osxScript.setExecutable(true)) {
			throw new IOException("Could not set executable-flag for '" + osxScript.getAbsolutePath() + "'.");
		}

		ProcessBuilder builder = new ProcessBuilder();
		// The script is started through bash explicitly because it has no shebang and relies on
		// the bash-only [[ ]] test.
		builder.command("/bin/bash", osxScript.getAbsolutePath());
		builder.redirectOutput(stdOutputFile);
		builder.redirectError(stdErrorFile);
		builder.directory(statusFileDir);

		Process process = UpdaterSupport.startProcess(builder);
		int retcode = process.waitFor();
		// A 126 from either cancel branch becomes UpdateCancelledException; codes 1 to 3, or any
		// other nonzero exit, become UpdateException.
		if (retcode == 126) {
			throw new UpdateCancelledException();
		} else if (retcode != 0) {
			throw new UpdateException("Launching updater failed.",
									  "launching OSX updater failed: " + retcode,
									  "The process could not be started.", null,
									  false, true);
		}
	}
}
