/*
 * Starts a FileMonitor on a fresh repository whose .gitignore lists build/ and out/, keeps every
 * notice the monitor publishes in one collection and every change it reports in a queue, and
 * asserts on both. Each test calls start itself, after setting any system property it needs. The
 * after-each step closes the monitor and clears that property, so the next test starts with the
 * exclusion at its default. The change callback receives a directory, and the tests expect it to
 * be the repository's absolute path, not the changed file.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import norterex.Notification;
import norterex.NotificationListener;

/**
 * The file monitor reports changes in a repository's work tree, leaving out directories that
 * .gitignore rules ignore.
 */
@Timeout(60)
class FileMonitorTest {
  @TempDir
  File repository;

  /**
   * Copy-on-write, so the test can read and print the list while the listener may still add or
   * remove notices.
   */
  private final List<Notification> notices = new CopyOnWriteArrayList<>();
  /**
   * The tests poll this queue with a timeout, so a report that never comes shows up as null or a
   * failed comparison rather than a hang.
   */
  private final BlockingQueue<File> changes = new LinkedBlockingQueue<>();
  private FileMonitor monitor;

  @BeforeEach
  void createRepository() throws Exception {
    Git.init().setDirectory(repository).call().close();
    write(".gitignore", "build/\nout/\n");
    write("tracked.txt", "one");
    write("build/classes/A.class", "a");
    write("out/B.class", "b");
  }

  @AfterEach
  void closeMonitor() {
    monitor.close();
    System.clearProperty("fileMonitor.excludeIgnoredDirectories");
  }

  @Test
  void aChangedFileIsReportedOneInAnIgnoredDirectoryIsNotAndTheNoticeShowsOnce() throws Exception {
    start();
    assertEquals(1, notices.size(), notices.toString());
    // Starting alone must post exactly one notice, of the excluded-directory kind.
    assertTrue(notices.get(0) instanceof ExcludedDirectoryNotice);

    write("build/classes/A.class", "changed");
    write("out/C.class", "new");
    // Waits 1.5 s and expects nothing, because the only writes so far are under the ignored build/
    // and out/ directories.
    assertNull(changes.poll(1500, TimeUnit.MILLISECONDS));

    write("tracked.txt", "two");
    assertEquals(repository.getAbsoluteFile(), changes.poll(10, TimeUnit.SECONDS));
    // a directory created later is watched too, and ignored ones still get no second notice
    write("src/Main.java", "class Main {}");
    assertEquals(repository.getAbsoluteFile(), changes.poll(10, TimeUnit.SECONDS));
    // Drops any extra reports left from creating src and its file, so the next poll can only be
    // satisfied by the edit of Main.java.
    changes.clear();
    write("src/Main.java", "class Main { }");
    assertEquals(repository.getAbsoluteFile(), changes.poll(10, TimeUnit.SECONDS));
    write("build/more/D.class", "d");
    // A new directory under the ignored build/ still leaves the count at one notice.
    assertEquals(1, notices.size(), notices.toString());
  }

  @Test
  void withTheExclusionTurnedOffIgnoredDirectoriesAreWatchedToo() throws Exception {
    // Set before start, so the monitor is created with the exclusion off; closeMonitor clears it
    // again.
    System.setProperty("fileMonitor.excludeIgnoredDirectories", "false");
    start();

    write("build/classes/A.class", "changed");
    // With the exclusion off, a write under build/ is reported, and no excluded-directory notice
    // is posted.
    assertEquals(repository.getAbsoluteFile(), changes.poll(10, TimeUnit.SECONDS));
    assertTrue(notices.isEmpty(), notices.toString());
  }

  private void start() throws Exception {
    // snooze removes the notice, so the list holds only notices that are still shown.
    monitor = new FileMonitor(new NotificationListener() {
      @Override
      public void publish(final Notification notification) {
        notices.add(notification);
      }

      @Override
      public void snooze(final Notification notification, final int days) {
        notices.remove(notification);
      }
    }, changes::add);
    monitor.watch(repository);
  }

  private void write(final String path, final String content) throws Exception {
    final File file = new File(repository, path);
    Files.createDirectories(file.getParentFile().toPath());
    Files.writeString(file.toPath(), content);
  }
}
