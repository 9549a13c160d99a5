/*
 * Adds entries to a menu of a ProjectWindow that each open a window for a file in the repository
 * selected there. Each entry first takes the first local repository in the selection and tells the
 * user to select one if there is none. It then asks for a file with a dialog opened in that
 * directory. Only a file below the repository is passed on, together with a sink that runs the
 * open task under a progress dialog and a target that yields the owner's window. Each entry's
 * Opener decides which controller method gets the file.
 */
package com.miratra.norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BackgroundExecutor;
import norterex.Dialog;
import norterex.FileLogBase;
import norterex.Item;
import norterex.MainFrameController;
import norterex.MenuBuilder;
import norterex.ProgressSettings;
import norterex.RepoPath;
import norterex.RepoPaths;
import norterex.RepositoryEntry;
import norterex.SelectableItem;
import norterex.WindowOpenSink;
import norterex.WindowTarget;

/**
 * The main window's entries for a file of the selected repository: its log, its blame, its Deep
 * Git window and its content at HEAD, each opened by the {@link MainFrameController}.
 */
final class FileWindowActions {
  private final ProjectWindow owner;

  private FileWindowActions(@NotNull final ProjectWindow owner) {
    this.owner = owner;
  }

  static void addTo(@NotNull final Menu menu, @NotNull final ProjectWindow owner) {
    final FileWindowActions actions = new FileWindowActions(owner);
    // The file is turned into a path relative to the repository before the log is opened.
    actions.add(menu, "File &Log...", (controller, repository, file, sink, target) ->
        controller.openFileLog(RepoPaths.create(repository, relative(repository, file)), FileLogBase.DEFAULT, sink, target));
    actions.add(menu, "&Blame...", (controller, repository, file, sink, target) -> controller.openBlameByPath(file.getPath() + ":1", sink, target));
    actions.add(menu, "&Deep Git...", (controller, repository, file, sink, target) -> controller.openDeepGitByPath(file.getPath(), sink, target));
    actions.add(menu, "File at &HEAD...", (controller, repository, file, sink, target) -> controller.openFileRevision(file, "HEAD", sink, target));
    new MenuItem(menu, SWT.SEPARATOR);
  }

  private interface Opener {
    void open(@NotNull MainFrameController controller, @NotNull File repository, @NotNull File file, @NotNull WindowOpenSink sink, @NotNull WindowTarget target);
  }

  private void add(@NotNull final Menu menu, @NotNull final String title, @NotNull final Opener opener) {
    final Item item = new Item() {
      @Override
      protected void perform() {
        final File repository = selectedRepository();
        if (repository == null) {
          final MessageBox box = new MessageBox(owner.getShell(), SWT.ICON_INFORMATION | SWT.OK);
          // The menu title, stripped of its mnemonic and ellipsis, becomes the box title, so "File
          // &Log..." becomes "File Log".
          box.setText(title.replace("&", "").replace("...", ""));
          box.setMessage("Select a repository on this computer first.");
          box.open();
          return;
        }
        final FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
        dialog.setFilterPath(repository.getPath());
        final String path = dialog.open();
        // A null path means the dialog was cancelled. The prefix test with a trailing separator
        // keeps only files strictly inside the repository: for the repository /r, /r/a.txt passes,
        // while /rx/a.txt and /r itself do nothing.
        if (path != null && new File(path).getAbsolutePath().startsWith(repository.getAbsolutePath() + File.separator)) {
          // Each open task runs on a new BackgroundExecutor under a progress dialog owned by this
          // window.
          final WindowOpenSink sink = task -> Dialog.run(task, new BackgroundExecutor(), ProgressSettings.defaults(), true, false, owner.getOwnerWindow());
          opener.open(owner.getContext().getController(), repository, new File(path), sink, owner::getOwnerWindow);
        }
      }
    };
    item.setTitle(title);
    MenuBuilder.addItem(item, menu);
  }

  @Nullable
  private File selectedRepository() {
    // The first local repository entry in the selection wins. Remote entries and other items are
    // skipped, and null means none was found.
    for (SelectableItem item : owner.getRepositoriesView().getSelection().getItems()) {
      if (item instanceof RepositoryEntry && ((RepositoryEntry) item).isLocal()) {
        return ((RepositoryEntry) item).getDirectory();
      }
    }
    return null;
  }

  @NotNull
  private static RepoPath relative(@NotNull final File repository, @NotNull final File file) {
    // Separators are turned into '/', so the repository C:\r and the file C:\r\src\A.java give
    // "src/A.java".
    return RepoPath.fromRelative(repository.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
  }
}
