package com.miratra.norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.jetbrains.annotations.NotNull;

import norterex.Item;
import norterex.RepositoryContext;

/**
 * The main window's actions that open repositories.
 */
final class OpenActions {
  private final ProjectWindow owner;

  OpenActions(@NotNull final ProjectWindow owner) {
    this.owner = owner;
  }

  /**
   * Asks for a repository directory and adds it to the repositories view.
   */
  @NotNull
  Item createOpenAction() {
    return new Item() {
      @Override
      protected void perform() {
        final DirectoryDialog dialog = new DirectoryDialog(owner.getShell());
        dialog.setText("Open Repository");
        final String path = dialog.open();
        if (path != null) {
          open(new File(path));
        }
      }
    };
  }

  /**
   * Adds the Git or Mercurial repository at the directory to the workspace and shows it; tells the
   * user when the directory is no repository's root.
   */
  void open(@NotNull final File directory) {
    if (RepositoryContext.findGitDir(directory) == null && !new File(directory, ".hg").isDirectory()) {
      final MessageBox box = new MessageBox(owner.getShell(), SWT.ICON_ERROR | SWT.OK);
      box.setText("Open Repository");
      box.setMessage("'" + directory + "' is not the root of a Git or Mercurial repository.");
      box.open();
      return;
    }
    owner.getContext().getWorkspace().add(directory);
    owner.getContext().update();
  }
}
