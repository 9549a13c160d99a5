package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the log of the repository selected in the Log window into its commits panel: a page of
 * commits at first and one more page each time the table is scrolled to its end; a refresh (refs,
 * show-refs setting, filter, preferences) loads anew, updates the repository's commit net and
 * branches list, and selects the commits selected before, which the filter keeps.
 */
final class CommitsLogGraph extends AbstractLogGraph {
   /**
    * How many commits a page has.
    */
   static final int PAGE = 100;
   private static final Logger LOG = LoggerFactory.getLogger("norterex.log.graph");
   private final BranchesList branches;
   private final Supplier<LogState> current;
   /**
    * The selected branches' commits, for the background loads, when only those are shown.
    */
   private volatile List<ShaSource> selectedRefs = Collections.emptyList();
   @Nullable
   private SelectionRequest pending;

   CommitsLogGraph(@NotNull BackgroundExecutor config, @NotNull LogFilter filter, @NotNull CommitsPanel panel, @NotNull BranchesList branches, @NotNull EventHub events, @NotNull Supplier<LogState> current) {
      super(config, filter, panel, StateStore.create(), events, new LoaderOptions("Log"));
      this.branches = branches;
      this.current = current;
      panel.addShowAllListener(source -> this.reload());
      branches.getControl().addListener(org.eclipse.swt.SWT.Selection, event -> {
         this.selectedRefs = branches.getHighlighted();
         panel.getView().reload();
         if (!panel.isShowAllRefs()) {
            this.reload();
         }
      });
   }

   /**
    * Loads the current repository anew, keeping the selected commits selected.
    */
   void reload() {
      this.refreshGraph(RefreshMode.CLEAN, CommitNode.collectIds(this.refsPanel.getNodes()));
   }

   @Nullable
   @Override
   protected LogState getCurrentState() {
      return this.current.get();
   }

   @Override
   protected void runLoad(LogState state, ProgressSink progress, CancelCheck monitor) throws StreamException {
      // The commit net is the UI thread's, so the walk runs there.
      final CommitGraphLayout[] loaded = new CommitGraphLayout[1];
      final IOException[] failure = new IOException[1];
      UiThread.syncExec(() -> {
         try (Repository git = open(state)) {
            loaded[0] = FilterSupport.load(state.net, git, state.count, state.kept, this.refsPanel.isShowAllRefs() ? null : new HashSet(this.selectedRefs), LayoutListener.DEFAULT, monitor::isCancelled);
         } catch (IOException e) {
            failure[0] = e;
         } catch (ScanCancelledException e) {
            // the window was closed during the walk
         }
      });
      if (failure[0] != null) {
         throw new StreamException(failure[0]);
      }
      final CommitGraphLayout layout = loaded[0];
      if (layout == null) {
         // the window was closed before the walk ran
         return;
      }
      state.layout = layout;
      final List nodes = layout.getNodes();
      final Set filtered = new HashSet(this.refsPanel.filterNodes(nodes));
      final List shown = new ArrayList();
      for (Object node : nodes) {
         if (filtered.contains(node) || state.kept.contains(((CommitNode) node).getSha())) {
            shown.add(node);
         }
      }
      final LogData data = new LogData(state, state.source, shown, nodes.size(), !layout.isTruncated(), state.version);
      state.setSnapshot(new LogSnapshot(data, null));
   }

   @Override
   protected void runRefresh(Set nodes, RefreshMode mode, ProgressSink progress, CancelCheck monitor) throws StreamException {
      final LogState state = this.getCurrentState();
      if (state == null) {
         return;
      }

      this.setRefreshing(true);
      try {
         if (mode == RefreshMode.CLEAN) {
            state.version++;
         }
         state.source = new Object();
         state.kept = nodes;
         this.runLoad(state, progress, monitor);
      } finally {
         this.setRefreshing(false);
      }

      final SelectionRequest request = new SelectionRequest(nodes);
      UiThread.runOnOwner(() -> {
         this.pending = request;
         this.loadGraph(request, true, false);
      }, this.refsPanel);
   }

   /**
    * When the rows in view reach the end of the table and the log has more, one more page is
    * asked for (once until it is loaded).
    */
   @Override
   protected boolean isRefreshNeeded(LogState state, LogTableView view, int count) {
      final LogData data = state.getSnapshot().getData();
      if (data.isComplete() || count < view.getRows().size() || state.count > data.getLoadedCount()) {
         return false;
      }

      state.count += PAGE;
      return true;
   }

   @Override
   protected boolean consumeRequest(SelectionRequest request) {
      if (this.pending != request) {
         return false;
      }

      this.pending = null;
      return true;
   }

   /**
    * Shows the repository's refs in the branches list, with the counts of the commit net that the
    * load updated.
    */
   @Override
   protected void onSelectedNodeChanged(LogData node) {
      final LogState state = node.getState();
      try (Repository git = open(state)) {
         this.branches.show(RefSnapshot.read(git), state.net);
      } catch (IOException e) {
         LOG.error("Cannot read the refs of " + state.repository + ": " + e.getMessage(), e);
      }
   }

   /**
    * Shows the node and selects the requested commits that it has, scrolling to them if the
    * selection changes.
    */
   @Override
   protected boolean loadNode(@Nullable LogData node, @Nullable LogSnapshot info, @Nullable SelectionRequest request) {
      final boolean changed = this.applyNode(node, null);
      if (node != null && request != null) {
         final List rows = new ArrayList();
         for (Object row : this.refsPanel.getRows()) {
            if (request.commits.contains(((CommitNode) row).getSha())) {
               rows.add(row);
            }
         }
         if (!new HashSet(rows).equals(new HashSet(this.refsPanel.getSortedNodes()))) {
            this.refsPanel.setNodes(rows, true);
            this.refsPanel.updateSelection();
         }
      }

      return changed;
   }

   @NotNull
   static Repository open(@NotNull LogState state) throws IOException {
      return new FileRepositoryBuilder().findGitDir(state.repository.getDirectory()).setMustExist(true).build();
   }
}
