/*
 * Builds repositories with the git command line in a temporary directory, runs Main with --status
 * or --list-index while System.out is captured, and compares the printed lines. Status lines are
 * grouped under their "Scanning <dir>" header into sets, so the comparison does not depend on the
 * order the walk visits files. Some tests change behaviour through system properties or move
 * user.dir; the after-each step restores user.dir and clears those properties. One test drives
 * StatusScanner directly to check a second scan limited to a smaller filter.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.CancelCheck;
import norterex.PathFilter;
import norterex.PathFilterMode;
import norterex.PathFilters;
import norterex.ProgressMonitor;
import norterex.RepoPath;
import norterex.RepositoryFactory;
import norterex.ScanContext;
import norterex.ScanMode;
import norterex.ScanPolicy;
import norterex.ScanProvider;
import norterex.ScanSource;
import norterex.ScanStrategy;
import norterex.StatusScanner;

/**
 * Runs the --status and --list-index commands through Main on repositories made with git.
 */
class GitIndexCommandTest {
  @TempDir
  File tmp;

  /**
   * Read once per instance so restore can put back the working directory after tests that point
   * user.dir elsewhere.
   */
  private final String userDir = System.getProperty("user.dir");

  @AfterEach
  void restore() {
    System.setProperty("user.dir", userDir);
    System.clearProperty("status.scanUntrackedDirectories");
    System.clearProperty("listIndex.queryRepository");
  }

  @Test
  void statusPrintsGitStatusAndScansNestedRepositories() throws Exception {
    final File repo = repository("repo");
    write(repo, "mod.txt", "a\n");
    write(repo, "del.txt", "b\n");
    write(repo, "same.txt", "c\n");
    write(repo, ".gitignore", "*.log\n");
    commitAll(repo);
    write(repo, "mod.txt", "a\nchanged\n");
    Files.delete(new File(repo, "del.txt").toPath());
    write(repo, "staged.txt", "new\n");
    git(repo, "add", "staged.txt");
    write(repo, "untracked.txt", "u\n");
    write(repo, "build.log", "l\n");
    final File nested = repository("repo/nested");
    write(nested, "inner.txt", "n\n");

    final List<String> lines = run("--status", repo.getPath());

    final Map<String, Set<String>> scans = entriesByScan(lines);
    // The status mark of a work-tree change sits in the third column, while the staged file's A
    // sits two columns later. The nested repository counts as one untracked entry of the outer
    // scan.
    assertEquals(Set.of("  M     /mod.txt", "  D     /del.txt", "    A   /staged.txt", "  ?     /untracked.txt", "  !     /build.log", "  ?     /nested"),
        scans.get("Scanning " + repo));
    // The nested repository also gets a scan of its own, in which its one file is untracked.
    assertEquals(Set.of("  ?     /inner.txt"), scans.get("Scanning " + nested));
    // The first printed line is a rule of dashes exactly as long as the first "Scanning" header.
    assertEquals("-".repeat(("Scanning " + repo).length()), lines.get(0));
    assertTrue(lines.get(lines.size() - 1).startsWith("Overall scanning of "), lines.toString());
  }

  @Test
  void listIndexPrintsEntriesWithSizeStageAndFlags() throws Exception {
    final File repo = repository("repo");
    write(repo, "assumed.txt", "assumed\n");
    write(repo, "skipped.txt", "skip\n");
    commitAll(repo);
    git(repo, "update-index", "--assume-unchanged", "assumed.txt");
    git(repo, "update-index", "--skip-worktree", "skipped.txt");

    final List<String> lines = run("--list-index", repo.getPath());

    assertEquals(2, lines.size(), lines.toString());
    // "assumed\n" is 8 bytes, and both size columns show 8; the stage is 0, a timestamp follows,
    // and V marks the assume-unchanged entry.
    assertTrue(lines.get(0).matches("100644  " + blobId(repo, "assumed.txt") + "             8  0             8  \\d{4}-\\d\\d-\\d\\d [\\d:.]{12}  V      assumed\\.txt"), lines.get(0));
    // "skip\n" is 5 bytes; for the skip-worktree entry any 23 characters may stand where the
    // timestamp was, and S appears two columns after the V column.
    assertTrue(lines.get(1).matches("100644  " + blobId(repo, "skipped.txt") + "             5  0             5  .{23}    S    skipped\\.txt"), lines.get(1));
  }

  @Test
  void statusFollowsIgnoreRulesPrecedenceAndNegation() throws Exception {
    final File repo = repository("repo");
    // "*.log" ignores a.log and "!keep.log" brings keep.log back; sub/.gitignore brings back only
    // sub/local.log; "build/" ignores the whole directory, so "!build/kept.txt" cannot bring
    // kept.txt back and /build is listed once as ignored; info/exclude adds "*.tmp".
    write(repo, ".gitignore", "*.log\n!keep.log\nbuild/\n!build/kept.txt\n");
    write(repo, "sub/.gitignore", "!local.log\n");
    write(repo, ".git/info/exclude", "*.tmp\n");
    commitAll(repo);
    write(repo, "a.log", "");
    write(repo, "keep.log", "");
    write(repo, "sub/local.log", "");
    write(repo, "sub/other.log", "");
    write(repo, "build/kept.txt", "");
    write(repo, "x.tmp", "");

    final Set<String> entries = entriesByScan(run("--status", repo.getPath())).get("Scanning " + repo);

    assertEquals(Set.of("  !     /a.log", "  ?     /keep.log", "  ?     /sub/local.log", "  !     /sub/other.log", "  !     /build", "  !     /x.tmp"), entries);
  }

  @Test
  void statusDoesNotEnterUntrackedDirectoriesWhenSwitchedOff() throws Exception {
    final File repo = repository("repo");
    write(repo, "tracked.txt", "t\n");
    commitAll(repo);
    write(repo, "newdir/a.txt", "a\n");
    // Set after the commit and before the run, so this scan lists newdir as one untracked entry
    // instead of its file a.txt.
    System.setProperty("status.scanUntrackedDirectories", "false");

    assertEquals(Set.of("  ?     /newdir"), entriesByScan(run("--status", repo.getPath())).get("Scanning " + repo));
  }

  @Test
  void listIndexLeavesOutSizesWhenRepositoryIsNotQueried() throws Exception {
    final File repo = repository("repo");
    write(repo, "file.txt", "content\n");
    commitAll(repo);
    // With this property false the first size column is left out: the stage 0 follows the blob id
    // directly, and the second size 8 is still printed.
    System.setProperty("listIndex.queryRepository", "false");

    final List<String> lines = run("--list-index", repo.getPath());

    assertTrue(lines.get(0).startsWith("100644  " + blobId(repo, "file.txt") + "  0             8  "), lines.get(0));
  }

  @Test
  void commandsResolveRelativeOrMissingArgumentsAgainstWorkingDirectory() throws Exception {
    final File repo = repository("repo");
    write(repo, "file.txt", "content\n");
    commitAll(repo);
    write(repo, "file.txt", "changed\n");

    // A relative argument resolves against user.dir, and with no argument both commands take
    // user.dir itself as the repository.
    System.setProperty("user.dir", tmp.getPath());
    assertEquals(Set.of("  M     /file.txt"), entriesByScan(run("--status", "repo")).get("Scanning " + repo));
    System.setProperty("user.dir", repo.getPath());
    assertEquals(Set.of("  M     /file.txt"), entriesByScan(run("--status")).get("Scanning " + repo));
    assertTrue(run("--list-index").get(0).endsWith("  file.txt"));
  }

  @Test
  void statusScannerScansAgainWithinItsFilterWithAssertionsEnabled() throws Exception {
    final File repo = repository("repo");
    write(repo, "a/file.txt", "a\n");
    write(repo, "b/file.txt", "b\n");
    commitAll(repo);
    write(repo, "a/file.txt", "changed\n");
    write(repo, "b/new.txt", "n\n");
    // The flag is static, so it is saved here and restored in finally so that other tests are
    // unaffected.
    final boolean assertions = StatusScanner.assertionsEnabled;
    StatusScanner.enableAssertions();
    try {
      final ScanContext scanContext = new ScanContext(tmp, Collections.emptyMap(), ScanProvider.DEFAULT, ScanStrategy.DEFAULT, ScanPolicy.DEFAULT);
      final StatusScanner scanner = StatusScanner.forTree(PathFilters.of(new PathFilter(RepoPath.ROOT, PathFilterMode.RECURSIVE)), new ScanSource(new RepositoryFactory(tmp).open(repo), scanContext, ScanMode.DEFAULT), CancelCheck.NONE);
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
      // A full scan over the root filter runs first and its output is discarded, so the next scan
      // runs on a scanner that has already seen the whole tree.
      scanner.scanPaths(scanner.getPathFilter(), new ScanListener(ProgressMonitor.NONE, new int[] {0}, out, new ArrayList(), repo));
      buffer.reset();

      // Scans only below a: the modified a/file.txt is printed, while b/new.txt lies outside the
      // filter and is not.
      scanner.scanPaths(new PathFilter(RepoPath.fromRelative("a"), PathFilterMode.RECURSIVE), new ScanListener(ProgressMonitor.NONE, new int[] {0}, out, new ArrayList(), repo));

      assertEquals("  M     /a/file.txt\n", buffer.toString(StandardCharsets.UTF_8));
    } finally {
      StatusScanner.assertionsEnabled = assertions;
    }
  }

  /**
   * The printed entries under each "Scanning ..." header; the walk's order is the file system's.
   */
  private static Map<String, Set<String>> entriesByScan(final List<String> lines) {
    final Map<String, Set<String>> scans = new LinkedHashMap<>();
    Set<String> current = null;
    for (String line : lines) {
      // Lines beginning "Scanning of " are left out, so only real headers open a new group.
      if (line.startsWith("Scanning ") && !line.startsWith("Scanning of ")) {
        // A sorted set, so the result can be compared with Set.of regardless of print order.
        current = new TreeSet<>();
        scans.put(line, current);
      } else if (line.startsWith("  ")) {
        // Entry lines are the ones indented by two spaces; they go to the group of the last header
        // seen.
        current.add(line);
      }
    }
    return scans;
  }

  private static List<String> run(final String... args) throws Exception {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The buffer is UTF-8 and autoflushing, and finally restores the real System.out even if main
    // throws.
    System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
    try {
      Main.main(args);
    } finally {
      System.setOut(out);
    }
    // Split on "\n", so the lines keep no line ends and compare directly with the expected
    // strings.
    return Arrays.asList(buffer.toString(StandardCharsets.UTF_8).split("\n"));
  }

  private File repository(final String name) throws Exception {
    final File dir = new File(tmp, name);
    // mkdirs must succeed, so each name can be used only once per test; "repo/nested" creates a
    // repository inside the outer work tree.
    assertTrue(dir.mkdirs());
    git(dir, "init", "-q");
    // User name and email are set in the repository's own config so commits succeed without any
    // global git setup.
    git(dir, "config", "user.email", "test@example.org");
    git(dir, "config", "user.name", "Test");
    return dir;
  }

  private static void commitAll(final File repo) throws Exception {
    git(repo, "add", ".");
    git(repo, "commit", "-qm", "commit");
  }

  private static String blobId(final File repo, final String path) throws Exception {
    // "rev-parse :path" prints the blob id of the path's stage-0 index entry, which the
    // --list-index lines must contain.
    final Process process = new ProcessBuilder("git", "rev-parse", ":" + path).directory(repo).start();
    final String id = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    assertEquals(0, process.waitFor());
    return id;
  }

  private static void write(final File dir, final String path, final String content) throws IOException {
    final File file = new File(dir, path);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), content);
  }

  private static void git(final File dir, final String... args) throws Exception {
    final String[] command = new String[args.length + 1];
    command[0] = "git";
    System.arraycopy(args, 0, command, 1, args.length);
    // inheritIO sends git's output to the test console; a non-zero exit fails the test with the
    // command line as the message.
    final Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
    assertEquals(0, process.waitFor(), String.join(" ", command));
  }
}
