package com.miratra.norterex;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DirectoryFilter;
import norterex.IgnoreMatcher;
import norterex.IgnoreRuleSet;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.NotificationListener;
import norterex.RepositoryContext;
import norterex.Settings;
import norterex.StatusScanner;
import norterex.StreamException;

/**
 * Watches the work trees of the open repositories for changes and reports, once they have
 * settled, which repository changed. Directories that .gitignore rules ignore are left out unless
 * the system property fileMonitor.excludeIgnoredDirectories is false.
 */
public final class FileMonitor implements Closeable {
  static final Logger log = LoggerFactory.getLogger("norterex.fileMonitor");

  /**
   * Changes that come within this time of each other are reported together.
   */
  private static final long SETTLE_MS = 300;

  final NotificationListener listener;
  /**
   * Whether the notice about excluded directories has been published; guarded by this.
   */
  boolean noticeShown;

  private final Consumer<File> onChange;
  private final boolean excludeIgnored;
  private final WatchService watchService;
  /**
   * The work tree each watched directory belongs to.
   */
  private final Map<WatchKey, File> keys = new HashMap<>();
  private final Map<File, DirectoryFilter> roots = new HashMap<>();
  private final Thread thread;

  /**
   * @param listener where the notice about excluded directories is published
   * @param onChange told on the monitor's thread which work tree changed
   */
  public FileMonitor(@NotNull final NotificationListener listener, @NotNull final Consumer<File> onChange) throws IOException {
    this.listener = listener;
    this.onChange = onChange;
    this.excludeIgnored = Settings.getBoolean("fileMonitor.excludeIgnoredDirectories", true);
    this.watchService = FileSystems.getDefault().newWatchService();
    this.thread = new Thread(this::run, "FileMonitor");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Starts watching the work tree and the directories below it; does nothing if it is watched
   * already.
   */
  public synchronized void watch(@NotNull final File workTree) {
    final File root = workTree.getAbsoluteFile();
    if (roots.containsKey(root)) {
      return;
    }
    final DirectoryFilter filter = excludeIgnored ? new IgnoredDirectoryFilter(this, root, createIgnoreMatcher(root)) : path -> false;
    roots.put(root, filter);
    register(root, root.toPath());
  }

  /**
   * Stops watching the work tree.
   */
  public synchronized void unwatch(@NotNull final File workTree) {
    final File root = workTree.getAbsoluteFile();
    roots.remove(root);
    keys.entrySet().removeIf(entry -> {
      if (entry.getValue().equals(root)) {
        entry.getKey().cancel();
        return true;
      }
      return false;
    });
  }

  /**
   * Stops watching and ends the monitor's thread.
   */
  @Override
  public void close() {
    try {
      watchService.close();
    } catch (IOException e) {
      log.warn("Could not close the file monitor", e);
    }
  }

  /**
   * Registers the directory and those below it that the root's filter keeps.
   */
  private void register(@NotNull final File root, @NotNull final Path start) {
    final DirectoryFilter filter = roots.get(root);
    try {
      Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
          if (filter.isDirectoryExcluded(dir)) {
            return FileVisitResult.SKIP_SUBTREE;
          }
          keys.put(dir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY), root);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException e) {
          // e.g. a directory deleted during the walk, or one that can't be read
          log.debug("Not watching " + file + ": " + e);
          return FileVisitResult.CONTINUE;
        }
      });
    } catch (ClosedWatchServiceException e) {
      // the monitor was closed meanwhile
    } catch (IOException e) {
      log.warn("Could not watch " + start, e);
    }
  }

  /**
   * The ignore rules of the work tree's repository, null if it can't be read.
   */
  @Nullable
  private static IgnoreMatcher createIgnoreMatcher(@NotNull final File workTree) {
    try {
      final Repository repository = RepositoryContext.openRepository(workTree, FS.DETECTED);
      try {
        final RepositoryContext context = new RepositoryContext(repository);
        final boolean ignoreCase = RepositoryContext.getConfigBoolean(repository, "core", "ignorecase", false);
        final File excludesFile = StatusScanner.getGlobalExcludesFile(workTree, context.getConfig(), context.getFileSystem());
        final File infoExclude = new File(RepositoryContext.getCommonDir(context.getGitDir()), "info/exclude");
        return IgnoreMatcher.create(workTree.toPath(), IgnoreRuleSet.load(infoExclude, excludesFile, ignoreCase), ignoreCase);
      } finally {
        repository.close();
      }
    } catch (IOException | StreamException e) {
      log.warn("Could not read the ignore rules of " + workTree, e);
      return null;
    }
  }

  /**
   * Waits for changes, lets them settle and reports the changed work trees, until the monitor is
   * closed.
   */
  private void run() {
    try {
      while (true) {
        final Set<File> changed = new LinkedHashSet<>();
        WatchKey key = watchService.take();
        while (key != null) {
          handle(key, changed);
          key = watchService.poll(SETTLE_MS, TimeUnit.MILLISECONDS);
        }
        for (File root : changed) {
          log.debug("Changed: " + root);
          try {
            onChange.accept(root);
          } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
          }
        }
      }
    } catch (ClosedWatchServiceException | InterruptedException e) {
      log.debug("File monitor stopped");
    }
  }

  private void handle(@NotNull final WatchKey key, @NotNull final Set<File> changed) {
    final List<Path> createdDirectories = new ArrayList<>();
    final File root;
    synchronized (this) {
      root = keys.get(key);
    }
    for (WatchEvent<?> event : key.pollEvents()) {
      if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
        final Path path = ((Path) key.watchable()).resolve((Path) event.context());
        if (Files.isDirectory(path)) {
          createdDirectories.add(path);
        }
      }
    }
    synchronized (this) {
      if (!key.reset()) {
        // the directory is gone
        keys.remove(key);
      }
      if (root == null || !roots.containsKey(root)) {
        return;
      }
      changed.add(root);
      for (Path directory : createdDirectories) {
        register(root, directory);
      }
    }
  }
}
