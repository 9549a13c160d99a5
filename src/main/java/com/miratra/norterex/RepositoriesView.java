/*
 * Lists repository nodes in a multi-selection table: first the workspace's repositories, then,
 * while the hosting filter shows them, the user's hosted ones. The nodes list mirrors the table
 * row for row, refresh rebuilds both together, getSelection reads the nodes back from each row's
 * data, and select maps repositories to rows through their index in nodes. Selection changes go to
 * the given listener, and a tool popup menu is attached to the table.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

import norterex.HostedRepositoryEntry;
import norterex.MenuContext;
import norterex.PopupMenuHandler;
import norterex.RepositoryEntry;
import norterex.RepositoryNode;
import norterex.Selection;

/**
 * The main window's list of repositories: the ones the user opened, then, while the hosting
 * filter shows them, those of the hosting account.
 */
final class RepositoriesView {
  private final AppContext context;
  private final Table table;
  /**
   * Index i holds the node of table row i, because refresh adds one row per node in this order;
   * select relies on that match.
   */
  private final List<RepositoryNode> nodes = new ArrayList<>();

  RepositoriesView(@NotNull final Composite parent, @NotNull final AppContext context, @NotNull final Consumer<Selection> selectionListener) {
    this.context = context;
    this.table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
    // getSelection is evaluated when the event arrives, so the listener gets the rows selected
    // after the change.
    table.addListener(SWT.Selection, event -> selectionListener.accept(getSelection()));
    PopupMenuHandler.attach(new RepositoryToolPopupMenu(new MenuContext(table.getShell()), context.getToolRegistry(), this), table);
  }

  @NotNull
  Table getControl() {
    return table;
  }

  /**
   * Lists the repositories again, keeping the selection.
   */
  void refresh() {
    // Remembered by toString before removeAll clears the rows, so after the rebuild a row counts
    // as the same when its node prints the same; a row whose node printed "X" before is selected
    // again.
    final List<String> selected = getSelection().getItems().stream().map(Object::toString).toList();
    nodes.clear();
    nodes.addAll(context.getWorkspace().getRepositories());
    if (context.getViewSettings().getHostingFilter().isShowHosted()) {
      // Hosted repositories always come after the workspace ones.
      nodes.addAll(context.getUser().getHostedRepositories());
    }
    table.removeAll();
    for (RepositoryNode node : nodes) {
      final TableItem item = new TableItem(table, SWT.NONE);
      // Any node that is not a RepositoryEntry must be a HostedRepositoryEntry here, otherwise the
      // cast throws.
      item.setText(node instanceof RepositoryEntry ? node.getName() + "  (" + node + ")"
                                                   : node.getName() + "  (hosted: " + ((HostedRepositoryEntry) node).getCloneUrl() + ")");
      item.setData(node);
      if (selected.contains(node.toString())) {
        // getItemCount() - 1 is the row just added; select adds to the selection, so several rows
        // can be restored.
        table.select(table.getItemCount() - 1);
      }
    }
  }

  /**
   * Selects the entries of the repositories, as far as it lists them.
   */
  void select(@NotNull final Collection<RepositoryEntry> repositories) {
    // Cleared first so only the given repositories end up selected.
    table.deselectAll();
    for (int i = 0; i < nodes.size(); i++) {
      // Repositories without a row are ignored.
      if (repositories.contains(nodes.get(i))) {
        table.select(i);
      }
    }
    // Scrolls so that the selection is visible.
    table.showSelection();
  }

  @NotNull
  Selection getSelection() {
    final List<RepositoryNode> selected = new ArrayList<>();
    for (TableItem item : table.getSelection()) {
      // The data was set to the node in refresh.
      selected.add((RepositoryNode) item.getData());
    }
    return new Selection(selected);
  }
}
