/*
 * Adds two command-line diagnostics, --list-index and --status, which print a Git repository's
 * index entries or its working-tree status to standard output. defineOptions registers both
 * options on a jopt-simple parser and keeps their specs, and execute tests against those specs, so
 * defineOptions must run first on the same instance. Each diagnostic takes its target directory
 * from the option argument or from a default. It then opens that directory through a
 * RepositoryFactory rooted at the selected session's project directory. For status, nested
 * directories reported by ScanListener are queued and scanned in turn.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import lombok.SneakyThrows;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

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
import norterex.SelectionSupplier;
import norterex.Session;
import norterex.Settings;
import norterex.StatusScanner;
import norterex.Strings;
import norterex.TimeUtils;
import norterex.ViewContext;

public final class GitIndexCommand {
  /**
   * Formats index modification times with millisecond precision for the listIndex output.
   */
  private static final DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  private OptionSpec listIndexSpec;
  private OptionSpec statusSpec;

  public void defineOptions(final OptionParser parser) {
    listIndexSpec = parser.accepts("list-index", "list the files of the Git index of the given directory").withOptionalArg().describedAs("repository-root");
    statusSpec = parser.accepts("status", "shows the Git status of the given directory").withOptionalArg().describedAs("repository-root");
  }

  /**
   * Handles at most one diagnostic: list-index is checked first, so when both options are given
   * only the index is listed. Returns true whenever either option is present, even when the
   * session has no project directory and nothing is printed, and returns false otherwise.
   */
  public boolean execute(final OptionSet options, final SelectionSupplier<Session> selectionSupplier, final File defaultDir) {
    if (options.has(listIndexSpec)) {
      final File specDir = resolveSpecDirectory (listIndexSpec, options, defaultDir);
      final File projectDir = selectionSupplier.getObject().getPaths().getProjectDir();
      if (projectDir != null) {
        listIndex(specDir, projectDir);
      }
      return true;
    }
    if (options.has(statusSpec)) {
      final File specDir = resolveSpecDirectory (statusSpec, options, defaultDir);
      final File projectDir = selectionSupplier.getObject().getPaths().getProjectDir();
      if (projectDir != null) {
        scanFiles(specDir, System.out, projectDir);
      }
      return true;
    }
    return false;
  }

  /**
   * With no option argument the default directory is used. If there is no default either, an error
   * goes to standard error and the process exits with status -1. Any given argument is resolved by
   * resolvePath.
   */
  private @NotNull File resolveSpecDirectory(@NotNull final OptionSpec spec, final OptionSet options, final File defaultDir) {
    final String arg = (String) options.valueOf(spec);
    if (arg == null) {
      if (defaultDir == null) {
        System.err.println("expected directory after the " + spec.toString() + " command");
        System.exit(-1);
      }
      return defaultDir;
    }
    return resolvePath(arg, defaultDir);
  }

  /**
   * A relative path is resolved against defaultDir, e.g. "repo" with defaultDir /work becomes
   * /work/repo. An absolute path, or any path when defaultDir is null, is returned as given.
   */
  private @NotNull File resolvePath(@NotNull final String path, final File defaultDir) {
    final File pathFile = new File(path);
    if (!pathFile.isAbsolute() && defaultDir != null) {
      return new File(defaultDir, pathFile.getPath());
    } else {
      return pathFile;
    }
  }

  @SneakyThrows
  private static void listIndex(final File specDir, final File projectDir) {
    final RepositoryFactory factory = new RepositoryFactory(projectDir);

    final ViewContext context = factory.open(specDir);
    final Repository repository = context.getRepository();

    final DirCache cache = new DirCache(repository.getIndexFile(), repository.getFS());
    cache.read();

    // The size column needs one object lookup per entry; setting listIndex.queryRepository to
    // false drops that column together with its separator.
    final boolean queryRepository = Settings.getBoolean("listIndex.queryRepository", true);
    for (int i=0; i < cache.getEntryCount(); i++) {
      final DirCacheEntry entry = cache.getEntry(i);

      final StringBuilder sb = new StringBuilder();
      sb.append(entry.getFileMode());
      sb.append("  ").append(entry.getObjectId().getName());
      if (queryRepository) {
        sb.append("  ");
        if (entry.getFileMode() != FileMode.GITLINK) {
          sb.append(Strings.pad(String.valueOf(getObjectSize(context, entry.getObjectId())), 12, 0, ' '));
        } else {
          // do not access the object, because it is in another repository
          sb.append(Strings.pad("", 12, 0, ' '));
        }
      }
      sb.append("  ").append(entry.getStage());
      // This is the length recorded in the index entry itself, kept apart from the object size
      // column above.
      sb.append("  ").append(Strings.pad(String.valueOf(entry.getLength()), 12, 0, ' '));
      sb.append("  ").append(timestampFormat.format(entry.getLastModified()));
      sb.append("  ").append(entry.isAssumeValid() ? "V" : " ");
      sb.append(entry.isIntentToAdd() ? "A" : " ");
      sb.append(entry.isSkipWorkTree() ? "S" : " ");
      sb.append(entry.isSmudged() ? "!" : " ");
      sb.append(entry.isUpdateNeeded() ? "U" : " ");
      sb.append("  ").append(entry.getPathString());
      System.out.println(sb.toString());
    }
  }

  /**
   * Loads the object's whole content and returns its byte count, so memory use grows with the size
   * of the object.
   */
  @SneakyThrows
  private static int getObjectSize(final ViewContext context, final ObjectId objectId) {
    final ObjectLoader loader = context.getRepository().getObjectDatabase().open(objectId);
    final byte[] content = loader.getBytes();
    return content.length;
  }

  /**
   * Scans directories breadth-first, starting from specDir, until dirsToScan is empty; each scan's
   * ScanListener appends the directories it reports. For each directory it prints a dashed rule, a
   * header, the changed entries, and the file count with the elapsed milliseconds.
   */
  private static void scanFiles(final File specDir, final PrintStream out, final File projectDir) {
    final RepositoryFactory factory = new RepositoryFactory(projectDir);
    final ScanContext scanContext = new ScanContext(projectDir, Collections.emptyMap(), ScanProvider.DEFAULT, ScanStrategy.DEFAULT, ScanPolicy.DEFAULT);

    // This raw list is shared with ScanListener, which appends to it; taking items from index 0
    // makes it first-in, first-out.
    final List dirsToScan = new ArrayList();
    dirsToScan.add(specDir);

    long sumScanTime = 0;
    boolean moreThanOneDir = false;
    int sumScanSize = 0;
    while (!dirsToScan.isEmpty()) {
      final File dir = (File) dirsToScan.remove(0);

      final long startScanTime = TimeUtils.currentTimeMillis();

      final ViewContext context = factory.open(dir);
      // A recursive filter from the repository root lets a single scan cover each directory's
      // whole tree.
      final StatusScanner scanner = StatusScanner.forTree(PathFilters.of(new PathFilter(RepoPath.ROOT, PathFilterMode.RECURSIVE)), new ScanSource(context, scanContext, ScanMode.DEFAULT), CancelCheck.NONE);

      String header = "Scanning " + dir;
      // The dashed rule is as long as the header, e.g. "Scanning /work" has 14 characters and gets
      // 14 dashes.
      out.println(Strings.fill("", header.length(), '-'));
      out.println(header);
      // A one-element array lets ScanListener increment a count that this loop reads after the
      // scan.
      final int[] scanSize = new int[] {0};

      scanner.scanPaths(scanner.getPathFilter(), new ScanListener(ProgressMonitor.NONE, scanSize, out, dirsToScan, dir));
      final long scanTime = TimeUtils.currentTimeMillis() - startScanTime;

      sumScanTime += scanTime;
      out.println("Scanning of " + scanSize[0] + " files took " + scanTime + "ms.");
      sumScanSize += scanSize[0];
      // Set once a scan leaves further directories queued, which means a second scan will follow.
      // Only then is the overall line printed. For example, if one nested directory is found, the
      // queue holds it after the first scan, the flag is set, and after the second scan both
      // counts and times are summed.
      moreThanOneDir |= !dirsToScan.isEmpty();
    }
    if (moreThanOneDir) {
      out.println("Overall scanning of " + sumScanSize + " files took " + sumScanTime + "ms.");
    }
  }
}
