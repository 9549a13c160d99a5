/*
 * Opens a window listing the branches or the remotes of the first local repository selected in the
 * main window. open picks that repository, reads it with JGit through readBranches or readRemotes,
 * and hands the lines to a new RefListWindow; a missing selection or a read error is shown in a
 * message box instead.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

import norterex.DialogHost;
import norterex.RepositoryEntry;
import norterex.SelectableItem;

/**
 * Opens a window listing the branches or the remotes of the repository selected in the main
 * window, read with JGit.
 */
final class RepositoryViewOpener {
  private final ProjectWindow owner;
  /**
   * Chooses what is read and also the window's title and key, "branches" or "remotes".
   */
  private final boolean branches;

  RepositoryViewOpener(@NotNull final ProjectWindow owner, final boolean branches) {
    this.owner = owner;
    this.branches = branches;
  }

  void open(@NotNull final DialogHost host) {
    RepositoryEntry entry = null;
    for (SelectableItem item : owner.getRepositoriesView().getSelection().getItems()) {
      // Hosted and non-local entries are skipped; the loop stops at the first local one.
      if (item instanceof RepositoryEntry && ((RepositoryEntry) item).isLocal()) {
        entry = (RepositoryEntry) item;
        break;
      }
    }
    final String what = branches ? "Branches" : "Remotes";
    if (entry == null) {
      showMessage(host, what, "Select a repository on this computer first.");
      return;
    }
    final List<String> lines;
    // Try-with-resources closes the Git handle once the lines are read; a directory JGit cannot
    // open as a repository ends in the message below.
    try (Git git = Git.open(entry.getDirectory())) {
      lines = branches ? readBranches(git) : readRemotes(git.getRepository());
    } catch (IOException | GitAPIException e) {
      showMessage(host, what, "Cannot read " + entry + ": " + e.getMessage());
      return;
    }
    // The key is the lower-cased word, and the title reads for example "Branches of name".
    new RefListWindow(owner.getManager(), what.toLowerCase(), what + " of " + entry.getName(), lines).open();
  }

  @NotNull
  private static List<String> readBranches(@NotNull final Git git) throws GitAPIException {
    final List<String> lines = new ArrayList<>();
    // ALL includes local and remote-tracking branches; "refs/heads/main" shortens to "main" and
    // "refs/remotes/origin/main" to "origin/main", followed by the first 8 hex digits of the
    // object id, or nothing when it is null.
    for (Ref ref : git.branchList().setListMode(ListBranchCommand.ListMode.ALL).call()) {
      lines.add(Repository.shortenRefName(ref.getName()) + "  " + (ref.getObjectId() != null ? ref.getObjectId().abbreviate(8).name() : ""));
    }
    return lines;
  }

  @NotNull
  private static List<String> readRemotes(@NotNull final Repository repository) {
    final List<String> lines = new ArrayList<>();
    final StoredConfig config = repository.getConfig();
    // Each remote section of the repository's configuration gives one line: the remote's name, two
    // spaces, its url.
    for (String remote : config.getSubsections("remote")) {
      lines.add(remote + "  " + config.getString("remote", remote, "url"));
    }
    return lines;
  }

  private static void showMessage(@NotNull final DialogHost host, @NotNull final String title, @NotNull final String message) {
    // Uses the information icon for every message, read errors included.
    final MessageBox box = new MessageBox(host.getShell(), SWT.ICON_INFORMATION | SWT.OK);
    box.setText(title);
    box.setMessage(message);
    box.open();
  }
}
