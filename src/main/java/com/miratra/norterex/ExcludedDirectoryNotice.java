/*
 * Tells the user that a directory was left out of file monitoring because a .gitignore lists it,
 * and how to switch that behaviour off. IgnoredDirectoryFilter builds this notice for the first
 * directory it excludes and publishes it. The notice carries that directory's repository path and
 * file system path. Its body names the directory and ends with snooze and dismiss actions.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.Notification;
import norterex.NotificationListener;
import norterex.NotificationSource;
import norterex.RepoPath;
import norterex.Severity;
import norterex.Visitor;

class ExcludedDirectoryNotice extends Notification {
  final RepoPath repoPath;
  final Path path;
  final IgnoredDirectoryFilter filter;

  ExcludedDirectoryNotice(final IgnoredDirectoryFilter filter, final String id, final String qualifier, final String message, final Severity severity, final NotificationSource owner, final boolean canClose, final NotificationListener listener, final RepoPath repoPath, final Path path) {
    super(id, qualifier, message, severity, owner, canClose, listener);
    this.filter = filter;
    this.repoPath = repoPath;
    this.path = path;
  }

  @Override
  public void fillBody(@NotNull final Visitor appender) {
    // repoPath is shown relative to the repository root, and path as the file system path.
    appender.append("Directory '" + repoPath.getDisplayName() + "' (" + path.toFile() + ") has been excluded from file monitoring because it's listed in some .gitignore file.\n"
               + "\n"
               + "Usually this does not cause any problems but improves Refreshing performance and reduces required inotify handles.\n"
               + "\n"
               + "Sometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. If this is the case for you, you may disable this optimization by setting system property '" + "fileMonitor.excludeIgnoredDirectories" + "=false'.");
    // Two line breaks set the explanation apart from the action row, where a separator splits the
    // snooze link from the dismiss link.
    appender.appendLineBreaks(2);
    appendSnoozeAction(appender);
    appendSeparator(appender);
    appendDismissAction(appender);
  }

  @Override
  protected void snoozeByDefault() {
    // The default snooze passes 1 to snooze; scheduleReminder reuses this method, so changing it
    // changes both routes.
    snooze(1);
  }

  /**
   * Triggering goes through snoozeByDefault, so both routes dismiss the notice the same way.
   */
  @Override
  public void scheduleReminder() {
    snoozeByDefault();
  }
}
