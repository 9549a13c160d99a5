/*
 * Loads and refreshes a commit log shown in a refs panel. Subclasses supply the current state and
 * the load, refresh and selection hooks, and this class runs them as background tasks on a
 * TaskRunner. Each task is wrapped so that it registers a TaskInfo in a priority-ordered pending
 * list while it runs. That list drives the panel's active flag and the title bar. Results come
 * back on the UI thread through loadGraph, which hands the current snapshot to loadNode. applyNode
 * swaps saved view state per repository through the StateStore. Preference events and filter
 * changes both queue a graph refresh, and disconnectSettings cancels work and detaches the
 * preference listener.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLogGraph implements ViewHandle {
   /**
    * Read on every title rebuild in bindProgress. When it is true and no task is pending, the
    * title shows the panel's row count in parentheses.
    */
   private static final BooleanProperty showCommitCountProperty = new @QPropDescB(key = "log.commits.showCommitCountInTabTitle", def = false, needsRestart = false, desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.") ShowCommitCountProperty();
   /**
    * Read on each filter change. When it is false and the filter was reset, the refresh starts
    * with an empty set of commits instead of the current selection.
    */
   private static final BooleanProperty preserveSelectionProperty = new @QPropDescB(key = "log.commits.preserveSelectedCommitsAfterResettingFilter", def = true, needsRestart = false, desc = "By default, NorteRex will preserve the selected commit(s) after resetting the filter. In case of huge repositories, this may result in many commits becoming stored in memory. In this case, it may be better to set this property to `false`.") PreserveSelectionProperty();
   private final TaskRunner loader;
   final AbstractRefsPanel refsPanel;
   private final HubListener settingsListener;
   private final StateStore stateStore;
   private final EventHub settingsEvents;
   /**
    * TaskInfo entries of running wrapped tasks, sorted by descending priority. It is only changed
    * inside UiThread.runOnOwner in addTask and removeTask. Entry 0 supplies the title label.
    */
   private final List pendingTasks;
   @Nullable
   private RepositoryRoot currentKey;
   /**
    * Stays null until bindProgress runs, and scheduleTitleUpdate does nothing before then.
    */
   private UiTimer refreshTimer;
   /**
    * Holds the value last given to setRefreshing. While it is true, filter changes do not start a
    * refresh.
    */
   private boolean loading;
   /**
    * True while loadNode runs inside loadGraph, so viewport changes caused by the load do not
    * queue another refresh.
    */
   private boolean updating;

   @Nullable
   protected abstract LogState getCurrentState();

   protected abstract void runLoad(LogState state, ProgressSink progress, CancelCheck monitor) throws StreamException;

   protected abstract void runRefresh(Set nodes, RefreshMode mode, ProgressSink progress, CancelCheck monitor) throws StreamException;

   protected abstract boolean isRefreshNeeded(LogState state, LogTableView view, int count);

   protected abstract boolean consumeRequest(SelectionRequest request);

   protected abstract void onSelectedNodeChanged(LogData node);

   protected abstract boolean loadNode(@Nullable LogData node, @Nullable LogSnapshot info, @Nullable SelectionRequest request);

   protected AbstractLogGraph(@NotNull BackgroundExecutor config, @NotNull LogFilter filter, @NotNull AbstractRefsPanel refsPanel, @NotNull StateStore stateStore, @NotNull EventHub settingsEvents, @NotNull LoaderOptions options) {
      this.pendingTasks = new ArrayList<>();
      this.refsPanel = refsPanel;
      this.stateStore = stateStore;
      this.settingsEvents = settingsEvents;
      this.loader = new TaskRunner(config, options);
      // Any event on the preferences topic triggers a CLEAN refresh with no commits to keep
      // selected.
      this.settingsListener = (set) -> {
         this.refreshGraph(RefreshMode.CLEAN, Collections.emptySet());
      };
      settingsEvents.addListener("settings.preferences", this.settingsListener);
      // Filter events must arrive on the UI thread. By default the ids of the currently selected
      // commits are passed on, so the refresh can keep them selected.
      filter.addListener((changed) -> {
         UiThread.checkThread();
         if (!this.loading) {
            Set set;
            if (!preserveSelectionProperty.getValue() && filter.isReset()) {
               set = Collections.emptySet();
            } else {
               set = CommitNode.collectIds(refsPanel.getNodes());
            }

            this.refreshGraph(RefreshMode.ON_DEMAND, set);
         }
      });
   }

   @Override
   public final boolean isDisposed() {
      return this.refsPanel.isDisposed();
   }

   public AbstractRefsPanel getRefsPanel() {
      return this.refsPanel;
   }

   /**
    * Cancels every task the loader holds, then clears the panel by loading a null node.
    */
   public final void resetAll() {
      this.loader.cancelAll();
      this.loadNode(null, null, null);
   }

   public final void disconnectSettings() {
      this.resetAll();
      this.settingsEvents.removeListener(this.settingsListener);
   }

   /**
    * Passes force=false, so onSelectedNodeChanged only fires when the snapshot's data is not up to
    * date.
    */
   public final void refreshIfNeeded() {
      this.loadGraph(null, false, false);
   }

   public final void refreshForced() {
      this.loadGraph(null, true, false);
   }

   /**
    * Needs the panel's view, so createControl must have run first. The guard skips viewport moves
    * that happen during an update or while no node is shown; the subclass then decides from the
    * visible count whether more rows are needed.
    */
   public final void registerLoadTrigger() {
      LogTableView view = this.refsPanel.getView();
      view.addViewportListener((row, count) -> {
         if (!this.updating && this.refsPanel.hasSelectedNode()) {
            LogState state = this.getCurrentState();
            if (state == null) {
               return;
            }

            if (!this.isRefreshNeeded(state, view, count)) {
               return;
            }

            this.submitTask(this.createRefreshTask(null), true, ProgressSink.NONE, CancelCheck.NONE);
         }

      });
   }

   public final void bindProgress(AbstractRefsPanel panel, TitleBar titleBar) {
      // Builds the base title and, while tasks are pending, appends the top task's label, falling
      // back to "Loading" with an ellipsis. The label is read under the TaskInfo's own lock, the
      // same lock TaskHandle.setText writes it under.
      Runnable runnable = () -> {
         if (!panel.isDisposed()) {
            int size = this.pendingTasks.size();
            String label;
            if (this.pendingTasks.size() > 0) {
               TaskInfo task = (TaskInfo)this.pendingTasks.get(0);
               synchronized (task) {
                  label = task.label != null ? task.label : Ellipsis.format("Loading");
               }
            } else {
               label = null;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(TitleStrings.title());
            if (size > 0) {
               builder.append(" (");
               builder.append(label);
               builder.append(")");
            } else if (showCommitCountProperty.getValue()) {
               builder.append(" (");
               builder.append(panel.getRows().size());
               builder.append(")");
            }

            titleBar.setTitle(builder.toString());
         }
      };
      panel.addContentListener(() -> {
         runnable.run();
      });
      // scheduleTitleUpdate triggers this timer, which reruns the same title builder after an
      // interval of 100 without repeating.
      this.refreshTimer = new ProgressTimer(this, 100, false, this, runnable);
   }

   /**
    * Registers a TaskInfo with the given priority and label. Closing the returned handle removes
    * it again, so callers use it in try-with-resources as WrappedTask does.
    */
   public final TaskProgress startTask(int priority, @Nullable String label, @NotNull ProgressSink progress) {
      TaskInfo task = new TaskInfo(priority);
      task.label = label;
      this.addTask(task);
      return new TaskHandle(this, task, progress);
   }

   @Nullable
   protected final LogData loadGraph(@Nullable SelectionRequest request, boolean force, boolean wasUpdating) {
      UiThread.checkThread();
      LogState state = this.getCurrentState();
      if (state != null && !this.refsPanel.isDisposed()) {
         LogSnapshot info = state.getSnapshot();
         LogData node = info.getData();
         if (force || !node.isUpToDate()) {
            this.onSelectedNodeChanged(node);
         }

         SelectionRequest effective = SelectionRequest.resolve(request, this.refsPanel);
         this.updating = true;

         // The finally block restores updating even if loadNode throws, so the viewport trigger is
         // not left disabled.
         try {
            this.loadNode(node, info, effective);
         } finally {
            this.updating = wasUpdating;
         }

         if (effective != null) {
            this.consumeRequest(effective);
         }

         return node;
      } else {
         return null;
      }
   }

   protected final TaskFuture runTask(@NotNull LogTask task, boolean replace, @NotNull ProgressSink progress, @NotNull CancelCheck monitor) {
      return this.submitTask(task, replace, progress, monitor);
   }

   @NotNull
   protected final LogTask createRefreshTask(@Nullable SelectionRequest request) {
      return new RefreshTask(this, "refresh", request);
   }

   /**
    * Submitted with the replace flag set, the same way the viewport trigger submits its refresh
    * task.
    */
   protected final void refreshGraph(RefreshMode mode, Set nodes) {
      this.submitTask(new GraphRefreshTask(this, "Log-Graph-Refresh", nodes, mode), true, ProgressSink.NONE, CancelCheck.NONE);
   }

   @NotNull
   protected final RefreshThrottle createThrottle() {
      return new ThrottleGate(this);
   }

   /**
    * Calls must alternate true and false. Passing the value already held fails the assertion.
    */
   protected final void setRefreshing(boolean refreshing) {
      Assertions.check(refreshing != this.loading);
      this.loading = refreshing;
   }

   /**
    * On a repository switch, the outgoing repository's view state is stored, and the incoming
    * one's is taken out and cleared so it is restored only once. For example, switching from A to
    * B with nothing stored for B stores A's state, passes null and sets stateMissing to true. If
    * the repository is unchanged, no state is passed and stateMissing is false.
    */
   protected final boolean applyNode(@Nullable LogData node, @Nullable ScrollAnchor anchor) {
      UiThread.checkThread();
      RepositoryRoot repository = node != null ? node.getRepository() : null;
      ViewState saved;
      boolean stateMissing;
      // when switching repositories, keep the old view state and restore the new one's
      if (!Objects.equals(this.currentKey, repository)) {
         if (this.currentKey != null) {
            ViewState currentState = this.refsPanel.getView().saveState();
            this.stateStore.putState(this.currentKey, currentState);
         }

         if (repository != null) {
            saved = this.stateStore.getState(repository);
            this.stateStore.putState(repository, null);
         } else {
            saved = null;
         }

         stateMissing = saved == null;
      } else {
         saved = null;
         stateMissing = false;
      }

      boolean changed = this.refsPanel.updateSelectedNode(node, saved, stateMissing, anchor);
      this.currentKey = repository;
      return changed;
   }

   /**
    * Every submitted task is wrapped so it appears in pendingTasks and the title while it runs.
    */
   private TaskFuture submitTask(@NotNull LogTask task, boolean replace, @NotNull ProgressSink progress, @NotNull CancelCheck monitor) {
      return this.loader.submit(new WrappedTask(this, task.getName(), task), replace, progress, monitor);
   }

   final void scheduleTitleUpdate() {
      if (this.refreshTimer == null) {
         return;
      }

      this.refreshTimer.schedule();
   }

   /**
    * Runs on the panel's owner thread. The negated comparison keeps priorities descending, so
    * inserting 0, 5 and 2 gives 5, 2, 0. The panel is active while any task is pending.
    */
   private void addTask(TaskInfo task) {
      UiThread.runOnOwner(() -> {
         // highest priority first
         CollectionUtils.insertSorted(this.pendingTasks, task, (Comparator<TaskInfo>)(first, second) -> {
            return -Integer.compare(first.priority, second.priority);
         }, false);
         this.refsPanel.setActive(this.pendingTasks.size() > 0);
         this.scheduleTitleUpdate();
      }, this.refsPanel);
   }

   /**
    * Removing a task that is not in the list fails the assertion. The panel turns inactive once
    * the list is empty.
    */
   void removeTask(TaskInfo task) {
      UiThread.runOnOwner(() -> {
         Assertions.check(this.pendingTasks.remove(task));
         this.refsPanel.setActive(this.pendingTasks.size() > 0);
         this.scheduleTitleUpdate();
      }, this.refsPanel);
   }
}
