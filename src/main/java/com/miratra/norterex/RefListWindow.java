/*
 * A window that shows a fixed list of strings as a one-column table, one row per string, with a
 * File menu holding only Exit, a Window menu and no footer.
 */
package com.miratra.norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.FrameManager;
import norterex.ToolWindow;

/**
 * A window listing a repository's branches or remotes, one per line.
 */
final class RefListWindow extends ToolWindow {
  /**
   * Read only when createContent builds the table.
   */
  private final List<String> lines;

  RefListWindow(@NotNull final FrameManager manager, @NotNull final String key, @NotNull final String title, @NotNull final List<String> lines) {
    super(manager, key);
    this.lines = lines;
    setTitle(title);
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull final Composite parent) {
    final Table table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
    // Rows keep the list's order; an empty list gives an empty table.
    for (String line : lines) {
      new TableItem(table, SWT.NONE).setText(line);
    }
    return table;
  }

  @Override
  protected void configureShell(final Shell shell) {
    final Menu menuBar = new Menu(shell, SWT.BAR);
    shell.setMenuBar(menuBar);
    // The empty consumer leaves Exit as the File menu's only entry.
    ProjectWindow.addFileMenu(menuBar, getManager(), fileMenu -> { });
    ProjectWindow.addWindowMenu(menuBar, this);
  }

  @Nullable
  @Override
  protected Control createFooter(@NotNull final Shell shell) {
    // Null means this window has no footer.
    return null;
  }
}
