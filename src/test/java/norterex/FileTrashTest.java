/*
 * Tests FileTrash's own move into the XDG trash folder, using a temporary directory as user.home.
 * The setup skips the test unless it runs on Linux with no XDG_DATA_HOME and no
 * /usr/bin/trash-put. It then points user.home at the temporary directory and creates Trash/files
 * there. restoreHome puts the saved user.home back after each test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Trashing without trash-put: into the XDG trash folder of a home made for the test.
 */
class FileTrashTest {
  @TempDir
  Path home;

  private String userHome;
  private Path trash;

  @BeforeEach
  void useTemporaryHome() throws Exception {
    // assumeTrue skips the tests rather than failing them when the environment does not match.
    assumeTrue(PlatformUtil.isLinux() && System.getenv("XDG_DATA_HOME") == null && !new File("/usr/bin/trash-put").exists());
    userHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    trash = home.resolve(".local/share/Trash");
    // Only files/ is made here; the tests read info/ after trashing without ever creating it.
    Files.createDirectories(trash.resolve("files"));
  }

  @AfterEach
  void restoreHome() {
    // userHome is still null when the assumption skipped the test before saving it, so nothing is
    // restored then.
    if (userHome != null) {
      System.setProperty("user.home", userHome);
    }
  }

  @Test
  void aTrashedFileLeavesItsFileAndItsTrashInfo() throws Exception {
    assertTrue(FileTrash.isTrashAvailable());
    final Path file = write("work/report.txt", "numbers");

    FileTrash.moveToTrash(new File[]{file.toFile()}, new BackgroundExecutor());

    assertFalse(Files.exists(file));
    assertEquals("numbers", Files.readString(trash.resolve("files/report.txt")));
    final List<String> info = Files.readAllLines(trash.resolve("info/report.txt.trashinfo"));
    assertEquals("[Trash Info]", info.get(0));
    // The Path line holds the file's full original path, which lies under the temporary home.
    assertEquals("Path=" + file, info.get(1));
    assertTrue(info.get(2).startsWith("DeletionDate="), info.toString());
  }

  @Test
  void aSecondFileOfTheSameNameGetsItsOwnEntry() throws Exception {
    final Path first = write("one/report.txt", "first");
    final Path second = write("two/report.txt", "second");

    FileTrash.moveToTrash(new File[]{first.toFile()}, new BackgroundExecutor());
    FileTrash.moveToTrash(new File[]{second.toFile()}, new BackgroundExecutor());

    // The first file trashed keeps its plain name; the second one gets a different name that still
    // starts with "report.txt".
    assertEquals("first", Files.readString(trash.resolve("files/report.txt")));
    final List<String> names = list(trash.resolve("files"));
    assertEquals(2, names.size(), names.toString());
    // Of the two names in the folder, the one that is not "report.txt" belongs to the second file.
    final String other = names.get(0).equals("report.txt") ? names.get(1) : names.get(0);
    assertTrue(other.startsWith("report.txt"), other);
    assertEquals("second", Files.readString(trash.resolve("files").resolve(other)));
    assertTrue(Files.readAllLines(trash.resolve("info").resolve(other + ".trashinfo")).contains("Path=" + second));
  }

  private Path write(final String path, final String content) throws Exception {
    final Path file = home.resolve(path);
    Files.createDirectories(file.getParent());
    return Files.writeString(file, content);
  }

  private static List<String> list(final Path directory) throws Exception {
    try (Stream<Path> files = Files.list(directory)) {
      // Sorted, so the result does not depend on the order the directory listing returns.
      return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
    }
  }
}
