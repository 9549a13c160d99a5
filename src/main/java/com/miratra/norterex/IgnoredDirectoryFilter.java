/*
 * Decides, for file monitoring, whether a directory can be skipped. A directory is excluded only
 * when it resolves to a path inside the repository, lies outside .git and matches the ignore
 * rules. The first exclusion for a FileMonitor publishes an ExcludedDirectoryNotice, tracked
 * through that monitor's noticeShown flag.
 */
package com.miratra.norterex;

import java.io.File;
import java.nio.file.Path;

import norterex.DirectoryFilter;
import norterex.IgnoreMatcher;
import norterex.PathUtil;
import norterex.RepoPath;
import norterex.Severity;
import norterex.ViewContext;

class IgnoredDirectoryFilter implements DirectoryFilter {
  private final File repositoryRoot;
  private final IgnoreMatcher ignoreMatcher;
  final FileMonitor owner;

  protected IgnoredDirectoryFilter (final FileMonitor owner, final File repositoryRoot, final IgnoreMatcher ignoreMatcher) {
    this.owner = owner;
    this.repositoryRoot = repositoryRoot;
    this.ignoreMatcher = ignoreMatcher;
  }

  @Override
  public boolean isDirectoryExcluded(final Path path) {
    FileMonitor.log.debugLazy(() -> "isDirectoryExcluded " + path);
    // Without a root or a matcher nothing can be judged, so every directory stays monitored.
    if (repositoryRoot == null || ignoreMatcher == null) {
      FileMonitor.log.debug("... repositoryRoot == null || ignoreMatcher == null");
      return false;
    }

    final RepoPath repoPath = PathUtil.relativize(repositoryRoot, path.toFile());
    // A path that cannot be made relative to the repository root also stays monitored.
    if (repoPath == null) {
      FileMonitor.log.debug("... repoPath == null");
      return false;
    }

    FileMonitor.log.debugLazy(() -> "... " + repoPath);

    // The .git directory and everything below it are never excluded, even when ignore rules match.
    if (ViewContext.DOT_GIT.isAncestorOrSelf(repoPath)) {
      FileMonitor.log.debug("... ViewContext.DOT_GIT.isAncestorOrSelf");
      return false;
    }

    // check whether directory is ignored
    final boolean ignored = IgnoreMatcher.isIgnored(repoPath, true, ignoreMatcher);

    if (!ignored) {
      FileMonitor.log.debug("... !ignored");
      return false;
    }

    // this notification exists, so that users know that their files in a ignored directory will not be auto-reloaded
    synchronized(owner) {
      if (!owner.noticeShown) {
        owner.noticeShown = true;
        new ExcludedDirectoryNotice(this, "fileMonitor.directoriesExcluded", null, "Ignored directories are not monitored", Severity.INFO, null, true, owner.listener, repoPath, path).publish();
      }
    }

    return true;
  }
}
