/*
 * Runs UpdateManager and UpdaterSupport against an UpdateServer started with port 0 in a temporary
 * directory. Before each test, UpdateManager.URL_PROPERTY is pointed at that server; after the
 * test it is cleared. Each test writes a descriptor and a zip through serve and archive. Tests
 * then check what they expect: the notifications on a channel, the files of an install directory,
 * or the exception of a cancelled elevation. The exits counter is the exit callback of every
 * UpdateTarget made here, so the install test can count it without the JVM ending.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.miratra.sc.update.UpdateServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater against the stand-in update server on the loopback address: the check, the
 * download, the install with its launcher script, and the rules of the notices.
 */
class UpdaterTest {
  @TempDir
  Path temp;

  private UpdateServer server;
  private Path served;
  /**
   * A new test instance is made for every test by JUnit's default lifecycle, so this count starts
   * at zero each time.
   */
  private final AtomicInteger exits = new AtomicInteger();

  @BeforeEach
  void startServer() throws IOException {
    served = Files.createDirectories(temp.resolve("served"));
    // The URL is read back from the server after it starts rather than written into the test.
    server = UpdateServer.start(served, 0);
    System.setProperty(UpdateManager.URL_PROPERTY, server.getUrl(UpdateServer.DESCRIPTOR));
  }

  @AfterEach
  void stopServer() {
    // debug.launcher.path is cleared too, because the elevation test sets it and it must not leak
    // into later tests.
    System.clearProperty(UpdateManager.URL_PROPERTY);
    System.clearProperty("debug.launcher.path");
    server.close();
  }

  @Test
  void aNewerBuildIsOfferedAndAnEqualOneIsNot() throws IOException {
    final NotificationHost host = NotificationPublisher.create(NotificationStore.NO_OP);
    final NotificationSource channel = host.createChannel("main");
    // With a build equal to the running one, check returns null and posts nothing; one build
    // higher, it returns a result and posts exactly one download notice.
    serve(AppLogger.getBuild(), archive(Map.of("norterex.jar", "new")));
    assertNull(manager(host).check());
    assertTrue(channel.getNotifications().isEmpty());

    serve(AppLogger.getBuild() + 1, archive(Map.of("norterex.jar", "new")));
    assertNotNull(manager(host).check());
    final List<Notification> notices = channel.getNotifications();
    assertEquals(1, notices.size());
    assertInstanceOf(UpdateDownloadNotification.class, notices.get(0));
    // The version comes from the descriptor's version=9.9 and the build from the served number.
    assertEquals("NorteRex 9.9 (build " + (AppLogger.getBuild() + 1) + ") is available.", notices.get(0).getText());
    // body swaps non-breaking spaces for plain ones, so the action links read as words separated
    // by " | ".
    assertTrue(body(notices.get(0)).contains("Download Now | Open Browser | Remind Me Later | Don't Show Again"), body(notices.get(0)));
  }

  @Test
  void aDownloadOffersTheUpgradeAndABrokenArchiveTheFailure() throws Exception {
    final NotificationHost host = NotificationPublisher.create(NotificationStore.NO_OP);
    final NotificationSource channel = host.createChannel("main");
    final Path archive = archive(Map.of("norterex.jar", "new", "lib/a.jar", "a"));
    serve(AppLogger.getBuild() + 1, archive);
    final UpdateManager manager = manager(host);
    manager.check();
    // The download started by the action finishes later, so pendingNotification is polled up to
    // 100 times at 100 ms, about 10 seconds.
    channel.getNotifications().get(0).handleAction("action:download-now");
    for (int i = 0; i < 100 && manager.pendingNotification == null; i++) {
      Thread.sleep(100);
    }
    assertInstanceOf(UpgradeRestartNotification.class, manager.pendingNotification);
    // The restart notice must replace the download notice on the channel, not sit beside it.
    assertEquals(List.of(manager.pendingNotification), channel.getNotifications());
    assertTrue(body(manager.pendingNotification).startsWith("Your NorteRex installation needs to be upgraded now."));

    // The served archive is overwritten with the text "no zip", 6 bytes in UTF-8. The progress
    // callback must still see all 6 bytes, and a failure notice must replace the restart notice.
    Files.writeString(archive, "no zip");
    final AtomicLong transferred = new AtomicLong();
    // Here download is called directly with a fresh check result, and the assertions right after
    // it expect it to have finished.
    manager.download(manager.check(), transferred::set);
    assertEquals(6, transferred.get());
    assertInstanceOf(UpgradeFailureNotification.class, manager.pendingNotification);
    assertEquals("Can't upgrade to 9.9 (build " + (AppLogger.getBuild() + 1) + ").", manager.pendingNotification.getText());
  }

  @Test
  void anUpgradeInstallsTheArchiveAndRestartsThroughTheLauncher() throws Exception {
    final Path install = Files.createDirectories(temp.resolve("install"));
    Files.writeString(install.resolve("norterex.jar"), "old");
    Files.createDirectories(install.resolve("lib"));
    Files.writeString(install.resolve("lib/old.jar"), "old");
    // A java script marked executable is packed as tar.gz relative to temp/jre, so its entry is
    // ./bin/java; the install must unpack it to install/jre/bin/java with the executable bit kept.
    final Path jre = Files.createDirectories(temp.resolve("jre/bin"));
    Files.writeString(jre.resolve("java"), "#!/bin/sh\n");
    jre.resolve("java").toFile().setExecutable(true);
    final Path jreArchive = temp.resolve("jre.tar.gz");
    // Needs a tar command; the exit code 0 is checked so a missing tar fails here instead of in
    // the install assertions.
    assertEquals(0, new ProcessBuilder("tar", "-czf", jreArchive.toString(), "-C", jre.getParent().toString(), ".").start().waitFor());
    final Path archive = archive(Map.of("norterex.jar", "new", "lib/a.jar", "a"));
    addEntry(archive, UpdaterSupport.JRE_ARCHIVE, Files.readAllBytes(jreArchive));
    final Path restarted = temp.resolve("restarted");

    // The start command writes "restarted" to a file, so the relaunch through the launcher script
    // can be seen after update returns.
    final UpdateTarget target = target(install.toFile(), List.of("sh", "-c", "echo restarted > " + restarted));
    new UpdaterSupport(target.getExecutor()).update(target, 2, archive.toString(), ProgressMonitor.NONE);

    // The archive must replace norterex.jar and add lib/a.jar; lib/old.jar, absent from the
    // archive, must be gone; the exit callback must have run once.
    assertEquals("new", Files.readString(install.resolve("norterex.jar")));
    assertTrue(Files.exists(install.resolve("lib/a.jar")));
    assertFalse(Files.exists(install.resolve("lib/old.jar")));
    assertTrue(Files.isExecutable(install.resolve("jre/bin/java")));
    assertEquals(1, exits.get());
    // The relaunch runs in another process, so the test waits up to about 10 seconds for a
    // non-empty file; trim drops echo's newline.
    for (int i = 0; i < 100 && (!Files.exists(restarted) || Files.size(restarted) == 0); i++) {
      Thread.sleep(100);
    }
    assertEquals("restarted", Files.readString(restarted).trim());
  }

  @Test
  void remindMeLaterAndDontShowAgainHoldTheNoticeBack() throws IOException {
    // A persistent store is used because snoozing and dismissing are recorded in it and read back
    // through isDue.
    final PersistentNotificationStore store = PersistentNotificationStore.create(temp, new SettingsManager(), Collections.emptySet());
    final NotificationHost host = NotificationPublisher.create(store);
    final NotificationSource channel = host.createChannel("main");
    serve(AppLogger.getBuild() + 1, archive(Map.of("norterex.jar", "new")));
    manager(host).check();
    final Notification snoozed = channel.getNotifications().get(0);
    // After a snooze the channel is empty, and a new check of the same build posts nothing again.
    snoozed.handleAction("action:snooze");
    assertTrue(channel.getNotifications().isEmpty());
    manager(host).check();
    assertTrue(channel.getNotifications().isEmpty());
    // Each day is 24 * 3,600,000 = 86,400,000 ms; the long literal keeps the product in long, and
    // one second past the snooze span the notice must be due.
    assertTrue(store.isDue(snoozed, System.currentTimeMillis() + UpdateManager.SNOOZE_DAYS * 24 * 3600_000L + 1000));

    // A newer build posts a fresh notice even though the earlier one is snoozed; get(0) would
    // throw if none came.
    serve(AppLogger.getBuild() + 2, archive(Map.of("norterex.jar", "newer")));
    manager(host).check();
    final Notification dismissed = channel.getNotifications().get(0);
    dismissed.handleAction("action:dismiss");
    assertTrue(channel.getNotifications().isEmpty());
    // Dismissed with Don't Show Again, the notice is still not due a year of 365 days later.
    assertFalse(store.isDue(dismissed, System.currentTimeMillis() + 365 * 24 * 3600_000L));
  }

  @Test
  void cancellingTheElevationPromptCancelsTheUpgrade() throws IOException {
    // The pkexec script exits with 126, the code pkexec gives when its authentication dialog is
    // dismissed; it is found through debug.launcher.path, and launchElevated must turn that exit
    // into UpdateCancelledException.
    final Path bin = Files.createDirectories(temp.resolve("bin"));
    Files.writeString(bin.resolve("pkexec"), "#!/bin/sh\nexit 126\n");
    bin.resolve("pkexec").toFile().setExecutable(true);
    System.setProperty("debug.launcher.path", bin.toString());
    final File dir = temp.toFile();
    final File marker = new File(dir, "running");
    Files.writeString(marker.toPath(), "");
    final File launcher = new File(dir, "launcher.sh");

    assertThrows(UpdateCancelledException.class, () -> new LinuxUpdaterPlatform().launchElevated(launcher, new File(dir, "restart.sh"), dir, dir,
        new File(dir, "status"), new File(dir, "out"), new File(dir, "err"), marker, new File(dir, "jvm-error.log"), null, dir));
  }

  private UpdateManager manager(final NotificationHost host) {
    // Every manager gets a new target on temp/install with an empty start command, which serves
    // the check, download and notice tests.
    return new UpdateManager(host, target(temp.resolve("install").toFile(), List.of()));
  }

  private UpdateTarget target(final File install, final List<String> startCommand) {
    // Each target gets its own BackgroundExecutor, while its exit callback goes to the shared
    // exits counter.
    return new UpdateTarget(install, startCommand, temp.toFile(), temp.resolve("updates").toFile(), new BackgroundExecutor(), exits::incrementAndGet);
  }

  private void serve(final int build, final Path archive) throws IOException {
    // The descriptor is key=value lines: version, build, the archive's file name inside the served
    // directory, and a page.
    Files.writeString(served.resolve(UpdateServer.DESCRIPTOR),
        "version=9.9\nbuild=" + build + "\narchive=" + archive.getFileName() + "\npage=index.html\n");
  }

  private Path archive(final Map<String, String> files) throws IOException {
    // Every call writes the same norterex.zip, so each call replaces the archive the descriptor
    // names.
    final Path archive = served.resolve("norterex.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive))) {
      for (Map.Entry<String, String> file : files.entrySet()) {
        out.putNextEntry(new ZipEntry(file.getKey()));
        out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
      }
    }
    return archive;
  }

  private static void addEntry(final Path archive, final String name, final byte[] content) throws IOException {
    // ZipOutputStream cannot append to an existing zip, so the entries are copied to a temp file
    // in the same directory, the new entry is added last, and the copy then replaces the original.
    final Path copy = Files.createTempFile(archive.getParent(), "copy", ".zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(copy));
         java.util.zip.ZipFile in = new java.util.zip.ZipFile(archive.toFile())) {
      for (ZipEntry entry : Collections.list(in.entries())) {
        out.putNextEntry(new ZipEntry(entry.getName()));
        in.getInputStream(entry).transferTo(out);
      }
      out.putNextEntry(new ZipEntry(name));
      out.write(content);
    }
    Files.move(copy, archive, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  private static String body(final Notification notice) {
    // Renders the notice body into a RichTextStyler and turns non-breaking spaces into plain ones,
    // so assertions can use ordinary text.
    final RichTextStyler text = new RichTextStyler();
    notice.fillBody(text);
    return text.getText().replace('\u00a0', ' ');
  }
}
