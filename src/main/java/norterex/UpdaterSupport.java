package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Installs a downloaded update. The update archive is a zip of the installation's new files (e.g.
 * norterex.jar and lib/), optionally with the JRE part as jre.tar.gz; it is unpacked into a
 * status directory, where the launcher script is written that copies the new files into the
 * installation ({@link #main}, in a JVM of its own) and starts NorteRex again. The script runs
 * directly, or elevated when the installation directory is not writable; then this program ends.
 */
final class UpdaterSupport {
	/**
	 * The title of the updater's message dialogs.
	 */
	static final String TITLE = "Update";
	/**
	 * The entry of the update archive holding the JRE part, unpacked with tar.
	 */
	static final String JRE_ARCHIVE = "jre.tar.gz";

	private static final String ICON_PREFIX = "sy-";

	@NotNull
	private final BackgroundExecutor executor;
	@NotNull
	private final UpdaterPlatform platform;

	UpdaterSupport(@NotNull BackgroundExecutor executor) {
		this.executor = executor;
		this.platform = PlatformUtil.isMacOS() ? new MacUpdaterPlatform() : new LinuxUpdaterPlatform();
	}

	/**
	 * Installs the update archive into the target's installation, restarts NorteRex through the
	 * launcher script and ends this program. Runs off the UI thread.
	 *
	 * @param revision    the build the archive holds
	 * @param archivePath the downloaded update archive
	 * @throws UpdateCancelledException if the user cancelled, e.g. the administrator password
	 *                                  prompt
	 */
	void update(@NotNull UpdateTarget target, int revision, @NotNull String archivePath, @NotNull ProgressMonitor monitor) throws UpdateException {
		final File installDirectory = target.getInstallDirectory();
		if (installDirectory == null) {
			throw new UpdateException(AbstractAppDelegate.APP_NAME + " does not run from an installation.", "no-installation",
									  "Only an installed " + AbstractAppDelegate.APP_NAME + " (started from its norterex.jar) can be upgraded.", null,
									  false, false);
		}
		final File archive = new File(archivePath);
		File jvmLogFile = null;
		try {
			FileUtil.mkdirsOrThrow(target.getUpdatesDirectory());
			final File statusFileDir = FileUtil.createTempDirIn(target.getUpdatesDirectory(), "sy-update", null);
			final File staged = new File(statusFileDir, "norterex-" + revision);
			unpack(archive, staged, statusFileDir);
			checkCancelled(monitor);

			final File runningMarker = new File(statusFileDir, "running");
			final File statusFile = new File(statusFileDir, "status");
			jvmLogFile = new File(statusFileDir, "updater.log");
			final File jvmErrorLog = new File(statusFileDir, "updater-jvm-error.log");
			final File stdOutputFile = new File(statusFileDir, "launcher.out");
			final File stdErrorFile = new File(statusFileDir, "launcher.err");
			Files.write(runningMarker.toPath(), new byte[0]);
			final ResourceFinder finder = path -> new File(installDirectory, path.getRelativePath()).exists() ? path : null;
			platform.copyIcon(finder, statusFileDir, installDirectory);

			// The copy step runs with the classes of this program, in the JRE running it.
			final File jreLauncher = new File(System.getProperty("java.home"));
			final String jvmArguments = "-XX:ErrorFile=" + UpdateTarget.quote(jvmErrorLog.getAbsolutePath()) +
										" -cp " + UpdateTarget.quote(getClassPath()) +
										" " + UpdaterSupport.class.getName() +
										" " + UpdateTarget.quote(staged.getAbsolutePath()) +
										" " + UpdateTarget.quote(installDirectory.getAbsolutePath());
			final File restartScript = target.writeRestartScript(statusFileDir);
			final boolean elevated = !Files.isWritable(installDirectory.toPath());
			final File launcherScript = platform.createLauncherScript(jvmArguments, elevated ? null : restartScript, installDirectory, jreLauncher,
																	  statusFileDir, statusFile, jvmLogFile, jvmErrorLog, runningMarker);
			checkCancelled(monitor);
			AppLogger.getLogger().info("Upgrading " + installDirectory + " to build " + revision + (elevated ? " (elevated)" : "") +
									   " with " + launcherScript);
			if (elevated) {
				platform.launchElevated(launcherScript, restartScript, installDirectory, statusFileDir, statusFile, stdOutputFile, stdErrorFile,
										runningMarker, jvmErrorLog, finder, installDirectory);
			}
			else {
				platform.launchDirectly(launcherScript, jreLauncher, installDirectory, statusFileDir, statusFile, stdOutputFile, stdErrorFile,
										runningMarker, jvmErrorLog, finder, installDirectory);
			}
			// The status file tells of a restart that failed after the upgrade itself went well.
			if (statusFile.isFile()) {
				AppLogger.getLogger().warn("Upgrade done, restart failed: " + Files.readString(statusFile.toPath()).trim());
			}
		}
		catch (UpdateCancelledException e) {
			throw e;
		}
		catch (UpdateException e) {
			// The copy step's output tells why the launcher failed.
			final String log = readLog(jvmLogFile);
			if (log.isEmpty()) {
				throw e;
			}
			throw new UpdateException(e.getMessage(), "launcher-failed", log, e, e.isRestartRequired(), e.isSilent());
		}
		catch (IOException | ProcessException e) {
			throw new UpdateException("Upgrading " + AbstractAppDelegate.APP_NAME + " failed.", "upgrade-failed", String.valueOf(e.getMessage()), e,
									  false, false);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new UpdateCancelledException();
		}
		target.exit();
	}

	/**
	 * Unpacks the update archive into staged; its JRE part goes through the platform's tar
	 * extraction into the platform's JRE directory.
	 */
	private void unpack(@NotNull File archive, @NotNull File staged, @NotNull File tempDir) throws IOException, ProcessException {
		FileUtil.mkdirsOrThrow(staged);
		final Path root = staged.toPath().toAbsolutePath().normalize();
		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(archive.toPath()))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				final Path target = root.resolve(entry.getName()).normalize();
				if (!target.startsWith(root) || target.equals(root)) {
					throw new IOException("The update archive has the invalid entry '" + entry.getName() + "'.");
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				}
				else if (entry.getName().equals(JRE_ARCHIVE)) {
					final File jre = platform.createJreArchive(tempDir);
					copy(in, jre.toPath());
					final File jreTarget = new File(staged, platform.getJreDirectory().getRelativePath());
					FileUtil.mkdirsOrThrow(jreTarget);
					platform.extractJre(jre, jreTarget, executor);
					Files.delete(jre.toPath());
				}
				else {
					Files.createDirectories(target.getParent());
					copy(in, target);
				}
			}
		}
	}

	private static void copy(@NotNull InputStream in, @NotNull Path target) throws IOException {
		Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
	}

	private static void checkCancelled(@NotNull ProgressMonitor monitor) throws UpdateCancelledException {
		if (monitor.isCancelled()) {
			throw new UpdateCancelledException();
		}
	}

	/**
	 * The running program's class path, with absolute entries.
	 */
	@NotNull
	private static String getClassPath() {
		final List<String> entries = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.isEmpty()) {
				entries.add(new File(entry).getAbsolutePath());
			}
		}
		return String.join(File.pathSeparator, entries);
	}

	@NotNull
	private static String readLog(File log) {
		try {
			return log != null && log.isFile() ? Strings.shorten(Files.readString(log.toPath(), Charset.defaultCharset()).trim(), 0, 2000) : "";
		}
		catch (IOException e) {
			return "";
		}
	}

	/**
	 * Starts a process of the updater. The directories of the property debug.launcher.path come
	 * first in its PATH, e.g. for a stand-in of pkexec.
	 */
	@NotNull
	static Process startProcess(@NotNull ProcessBuilder builder) throws IOException {
		final String path = Settings.getValue("debug.launcher.path", null);
		if (path != null) {
			FileUtil.prependToPath(path, builder);
		}
		AppLogger.getLogger().info("Starting " + FileUtil.joinCommand(builder.command()));
		return builder.start();
	}

	/**
	 * Appends NAME='value' for the environment variable, if it is set, to the words for env.
	 */
	static void appendEnvironment(@NotNull String name, @NotNull StringBuilder environment) {
		final String value = System.getenv(name);
		if (value == null) {
			return;
		}
		if (environment.length() > 0) {
			environment.append(' ');
		}
		environment.append(name).append('=').append(UpdateTarget.quote(value));
	}

	/**
	 * The prefix of the icon file the platform copies into the status directory.
	 */
	@NotNull
	static String getIconPrefix() {
		return ICON_PREFIX;
	}

	/**
	 * The launcher's copy step: {@code UpdaterSupport STAGED INSTALL} moves each file and
	 * directory of STAGED into INSTALL, replacing what is there (a directory as a whole), then
	 * deletes STAGED. Exits with 1 on a failure.
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("usage: UpdaterSupport STAGED-DIRECTORY INSTALL-DIRECTORY");
			System.exit(2);
		}
		try {
			install(new File(args[0]).toPath(), new File(args[1]).toPath());
			System.out.println("installed " + args[0] + " into " + args[1]);
		}
		catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Each child of staged is first copied next to its place in the installation, then put in
	 * place by renames, so the running program keeps reading its old files.
	 */
	static void install(@NotNull Path staged, @NotNull Path installDirectory) throws IOException {
		final List<Path> children;
		try (Stream<Path> list = Files.list(staged)) {
			children = list.sorted().toList();
		}
		for (Path child : children) {
			final String name = child.getFileName().toString();
			final Path target = installDirectory.resolve(name);
			final Path incoming = installDirectory.resolve("." + name + ".new");
			delete(incoming);
			copyTree(child, incoming);
			if (Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
				final Path old = installDirectory.resolve("." + name + ".old");
				delete(old);
				Files.move(target, old);
				Files.move(incoming, target);
				delete(old);
			}
			else {
				Files.move(incoming, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			}
		}
		delete(staged);
	}

	private static void copyTree(@NotNull Path source, @NotNull Path target) throws IOException {
		final List<Path> paths;
		try (Stream<Path> walk = Files.walk(source)) {
			paths = walk.toList();
		}
		for (Path path : paths) {
			final Path to = target.resolve(source.relativize(path).toString());
			if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
				Files.createDirectories(to);
			}
			else {
				Files.copy(path, to, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
			}
		}
	}

	private static void delete(@NotNull Path path) throws IOException {
		if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
			return;
		}
		final List<Path> paths;
		try (Stream<Path> walk = Files.walk(path)) {
			paths = walk.sorted(Comparator.reverseOrder()).toList();
		}
		for (Path each : paths) {
			Files.delete(each);
		}
	}
}
