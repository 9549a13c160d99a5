/*
 * Owns a commit table view and tracks the log data it shows. updateSelectedNode pushes a node's
 * entries into the view and the row provider, then notifies change listeners. Selection queries
 * read the view's selected rows sorted by index. Most methods delegate to tableView, so
 * createControl must run first; a show-all request made earlier is stored and applied there. The
 * active flag, fed by the graph's pending tasks, updates the action context and notifies content
 * listeners, which also hear view content changes. The show-all-refs choice is kept in preferences
 * under a key that differs for subtree and root logs.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRefsPanel implements ViewHandle {
   private static final Logger LOGGER = LoggerFactory.getLogger("norterex.log.revelation.selection");
   /**
    * Evaluated once when the class is initialised, so later changes to the property are not seen
    * through this field.
    */
   public static final boolean showHeadCommitBold = new @QPropDescB(key = "log.graph.showHeadCommitBold", def = true, desc = "Defines whether in Log or Journal the HEAD commit is shown in bold.") ShowHeadCommitBoldProperty().getValue();
   private final String propertyKey;
   private final Preferences properties;

   protected abstract List filterNodes(@NotNull List nodes);

   protected abstract LogTableView createView(ViewCallback callback, Composite parent, ViewOptions options, ActionContext context);

   /**
    * Collects the SHAs of the selected rows into a set, so row order and repeated SHAs do not
    * affect the result.
    */
   @NotNull
   public static SelectionState selectionOf(@NotNull AbstractRefsPanel panel) {
      Set set = new HashSet<>();

      for (CommitNode row : (List<CommitNode>) panel.getSortedNodes()) {
         set.add(row.getSha());
      }

      return new SelectionState(set);
   }

   /**
    * True when there is no previous state or the set of selected SHAs differs. The same commits
    * selected in another order count as unchanged.
    */
   public static boolean selectionChanged(@Nullable SelectionState previous, AbstractRefsPanel panel) {
      SelectionState current = selectionOf(panel);
      LOGGER.debug("Old selection state: " + previous + ", new state: " + current);
      return previous == null || !Objects.equals(previous.ids, current.ids);
   }

   private final ChangeSupport refreshListeners = new ChangeSupport();
   private final ChangeSupport showAllListeners = new ChangeSupport();
   private final ChangeSupport changeListeners = new ChangeSupport();
   private final List rowSelectionListeners = new ArrayList<>();
   private final ActionContext actionContext;
   private final ContextFlag activeFlag;
   private final List contentListeners = new ArrayList<>();
   private MenuContributor contextMenuHandler;
   LogTableView tableView;
   private RowProvider rowProvider;
   boolean showAllRefs;
   @Nullable
   LogData selectedNode;
   /**
    * Loaded entry count of selectedNode at its last update. It lets the same node be re-applied
    * once more entries have loaded.
    */
   private int selectedCount;
   private boolean active;
   /**
    * Show-all request made through syncShowAll before tableView existed; createControl applies it.
    */
   private boolean deferredShowAll;

   protected AbstractRefsPanel(boolean subtree, Preferences settings, RowProvider rowProvider) {
      this.properties = settings;
      this.actionContext = new ActionContext();
      this.activeFlag = this.actionContext.createFlag(3);
      this.rowProvider = rowProvider;
      this.propertyKey = "log.dvcs.showAllRefs" + (subtree ? ".subtreeLog" : "rootLog");
      // When no preference is stored, root logs show all refs and subtree logs do not.
      this.showAllRefs = settings.getBoolean(this.propertyKey, !subtree);
   }

   /**
    * Valid only after createControl, because tableView is null before that.
    */
   @Override
   public final boolean isDisposed() {
      return this.tableView.getControl().isDisposed();
   }

   protected final void setContextMenuHandler(MenuContributor handler) {
      this.contextMenuHandler = handler;
   }

   @NotNull
   public final List getNodes() {
      return this.getSortedNodes();
   }

   public final List getRows() {
      return this.tableView.getRows();
   }

   public final void addContentListener(@NotNull ContentListener listener) {
      this.contentListeners.add(listener);
   }

   public final LogTableView getView() {
      return this.tableView;
   }

   /**
    * Only the compare-and-set of the flag is under the lock. The flag change and listener
    * notification happen outside it, only on a real change, and through UiThread.runOnOwner.
    */
   public final void setActive(boolean active) {
      synchronized (this) {
         if (this.active == active) {
            return;
         }

         this.active = active;
      }

      this.activeFlag.setValue(active);
      UiThread.runOnOwner(() -> {
         this.notifyContentChanged();
      }, this);
   }

   public final boolean hasSelectedNode() {
      return this.selectedNode != null;
   }

   @Nullable
   public final LogData getSelectedNode() {
      return this.selectedNode;
   }

   /**
    * Applies the node when it is a different object or has more loaded entries than last time. For
    * example, the same node growing from 200 to 300 entries is re-applied, while a repeat at 300
    * returns false. changed is true only when both the old and the new node exist with different
    * sources. If the panel is disposed, the method returns false even though node and count are
    * already recorded. A null node shows an empty list marked complete.
    */
   public final boolean updateSelectedNode(@Nullable LogData node, @Nullable ViewState savedState, boolean force, @Nullable ScrollAnchor anchor) {
      int count = node != null ? node.getLoadedCount() : 0;
      // nothing to do if the same data is already shown with at least as many entries
      if (this.selectedNode != node || this.selectedCount < count) {
         boolean changed = node != null && this.selectedNode != null && this.selectedNode.getSource() != node.getSource();
         this.selectedNode = node;
         this.selectedCount = count;
         if (this.isDisposed()) {
            return false;
         } else {
            List list = node != null ? node.getEntries() : Collections.emptyList();
            this.onNodesChanged(list, node);
            if (node != null) {
               this.rowProvider.setData(node);
            }

            this.tableView.setRows(list, changed || force, savedState, anchor);
            this.tableView.setComplete(node == null || node.isComplete());
            this.changeListeners.fireChanged(this);
            return true;
         }
      } else {
         return false;
      }
   }

   @NotNull
   public final RowProvider getRowProvider() {
      return this.rowProvider;
   }

   /**
    * Passing the current instance does nothing. A new provider is fed the current node, then the
    * view refreshes and refresh listeners are notified.
    */
   public void setRowProvider(@NotNull RowProvider rowProvider) {
      if (rowProvider != this.rowProvider) {
         this.rowProvider = rowProvider;
         if (this.selectedNode != null) {
            this.rowProvider.setData(this.selectedNode);
         }

         this.tableView.refresh();
         this.refreshListeners.fireChanged(this);
      }
   }

   /**
    * Returns null unless exactly one row is selected.
    */
   @Nullable
   public final CommitNode getSingleNode() {
      List list = this.getNodes();
      return list.size() == 1 ? (CommitNode)list.get(0) : null;
   }

   /**
    * Scans all rows in the view, not only the selected ones, and returns the first with an equal
    * SHA, or null.
    */
   @Nullable
   public final CommitNode findNode(@NotNull ShaSource sha) {
      for (CommitNode row : (List<CommitNode>) this.getRows()) {
         if (Objects.equals(row.getSha(), sha)) {
            return row;
         }
      }

      return null;
   }

   /**
    * Must run before any method that touches tableView. It applies a show-all request that
    * syncShowAll stored before the view existed.
    */
   public final Control createControl(Composite parent, ViewOptions options, RowActionHandler rowHandler) {
      this.tableView = this.createView(new PanelViewCallback(this, rowHandler), parent, options, this.actionContext);
      this.tableView.setShowAll(this.deferredShowAll);
      this.tableView.addSelectionListener(() -> {
         this.notifyRowSelectionChanged();
      });
      this.tableView.addContentListener(() -> {
         this.notifyContentChanged();
      });
      this.actionContext.attach(this.tableView.getControl());
      return this.tableView.getControl();
   }

   public final void addRowSelectionListener(RowSelectionListener listener) {
      this.rowSelectionListeners.add(listener);
   }

   public final void applyFilter(Item item) {
      this.tableView.applyFilter(item);
   }

   public final void syncShowAll() {
      // before the view exists, remember the request for createControl
      if (this.tableView == null) {
         this.deferredShowAll = true;
      } else {
         this.tableView.setShowAll(true);
      }
   }

   /**
    * Sorted by row index, so callers get the selection in table order whatever order the rows were
    * selected in.
    */
   public final List getSortedNodes() {
      return CollectionUtils.sorted(this.tableView.getSelectedRows(), Comparator.comparingInt(CommitNode::getIndex));
   }

   public final void setNodes(List nodes, boolean force) {
      this.tableView.selectRows(force, nodes);
   }

   public final void reload() {
      this.tableView.reload();
   }

   public final void updateSelection() {
      this.tableView.revealSelection();
   }

   public final void clearView() {
      this.tableView.refresh();
   }

   /**
    * Selects only this row with force set, then reveals the selection.
    */
   public final void selectNode(CommitNode node) {
      this.setNodes(Collections.singletonList(node), true);
      this.updateSelection();
   }

   public final void applyStyle(Item item) {
      this.tableView.applyStyle(item);
   }

   public final void addRefreshListener(ChangeListener listener) {
      this.refreshListeners.addListener(listener);
   }

   public final void addShowAllListener(ChangeListener listener) {
      this.showAllListeners.addListener(listener);
   }

   public final void addChangeListener(ChangeListener listener) {
      this.changeListeners.addListener(listener);
   }

   public final void attachTo(ActionContext layout) {
      layout.addChild(this.actionContext, 5);
   }

   @NotNull
   public final ContextFlag getFlag(int first, int second) {
      return this.actionContext.getFlag(first, second);
   }

   public final Control getControl() {
      return this.tableView.getControl();
   }

   protected final boolean isShowAllRefs() {
      return this.showAllRefs;
   }

   /**
    * Setting the current value does nothing. A change refreshes the view and notifies show-all
    * listeners.
    */
   protected final void setShowAllRefs(boolean showAll) {
      if (showAll != this.showAllRefs) {
         this.showAllRefs = showAll;
         this.clearView();
         this.showAllListeners.fireChanged(this);
      }
   }

   public final void installHandlers(@NotNull ActionHandlers handlers) {
      ViewMenus.install(this.tableView, 2, handlers, null, () -> {
         return this.rowProvider;
      });
      ViewActions.install(this.tableView, new PanelActionAdapter(this, handlers));
   }

   public final SelectionHandle createSelectionHandle() {
      return new SelectionHandle(this.tableView);
   }

   public final void setCompact(boolean compact) {
      this.tableView.setCompact(compact);
   }

   /**
    * Both radio options get the same preferences and key that the constructor reads from.
    * setContextMenuHandler must have been called first, because the handler is used here without a
    * check.
    */
   public final void buildMenu(MenuBuilder target) {
      MenuRadioGroups.add("Show Refs", target, new ShowRefsOption("Show All Refs", true, this.properties, this.propertyKey, this), new ShowRefsOption("Show Only Selected Refs", false, this.properties, this.propertyKey, this));
      target.addSeparator();
      this.contextMenuHandler.fillMenu(target);
      target.addSeparator();
   }

   /**
    * Hook called on each applied update before the view gets the rows; the default does nothing.
    */
   protected void onNodesChanged(@NotNull List nodes, @Nullable LogData node) {
   }

   private void notifyContentChanged() {
      for (ContentListener listener : (List<ContentListener>) this.contentListeners) {
         listener.contentChanged();
      }
   }

   private void notifyRowSelectionChanged() {
      for (RowSelectionListener listener : (List<RowSelectionListener>) this.rowSelectionListeners) {
         listener.rowSelectionChanged();
      }
   }
}
