/*
 * Shows the changed files of a selected log node, or of the working tree or index, as a directory
 * tree beside a file table, with a text filter and toggles for which kinds of file appear.
 * setFiles takes a FileListState and an anchor. It saves and restores per-key snapshots of
 * selection and expansion through StateCache, then calls updateFiles. updateFiles filters the
 * files and passes them to the tree and to restoreSelection, which fills and selects the table.
 * The show flags are read from Preferences in the constructor and written back by each setter,
 * which reruns updateFiles. filesTable, sashForm and layoutHost are only assigned in
 * createControl, so it has to run before any method that uses them.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilesLogView implements ViewHandle, StatusViewOptions {
   /**
    * Read once when the class loads; the title only changes on anchor switches when both this
    * value and appOptions.isShowModeInTitle() are true.
    */
   private static final boolean showModeInTitle = new @QPropDescB(
   key = "log.files.showModeInTitle",
   def = false,
   desc = "If set to `true` the Files view title will show Index or Working Tree."
) ShowModeInTitleOption().getValue();
   private static final Logger log = LoggerFactory.getLogger("log.files");
   final FilesTreeHost filesTree;
   /**
    * Fired by setFiles when the anchor changes, and handed to the toggle items built in
    * configureLayout.
    */
   private final ChangeSupport stateListeners = new ChangeSupport();
   /**
    * Fired by updateFocusState whenever focusedOnTable flips.
    */
   final ChangeSupport selectionListeners = new ChangeSupport();
   private final NodeCacheHolder nodeCacheHost;
   final EventBus eventBus;
   final Preferences settings;
   final LogModel logModel;
   final ViewModel viewModel;
   private final FileSource fileSource;
   private final AppOptions appOptions;
   private final ActionContext actionContext;
   private final FilesPresenter filesPresenter;
   final WidgetFactory widgetFactory;
   private final StateResolver stateResolver;
   @NotNull
   private final StateCache stateCache;
   /**
    * Starts with a null key, so the first keyed setFiles takes the key-change branch but has no
    * old state to snapshot.
    */
   private FileListState fileState = FileListState.of(null);
   /**
    * Set by markForRefresh and cleared by setFiles; syncVisibility mirrors it into the tree's
    * refresh mark and the table's hidden flag.
    */
   private boolean pendingRefresh;
   @Nullable
   Anchor anchor;
   @Nullable
   private SelectedNode selectedNode;
   /**
    * Paths last sent to the presenter, compared in setSelection to skip updates when nothing
    * changed.
    */
   private List selectedFiles;
   @Nullable
   FocusedFile focusedFile;
   private boolean viewUnchanged;
   private boolean viewUnchangedAssumed;
   private boolean viewUnversioned;
   private boolean viewIgnored;
   private boolean viewRenameSources;
   private boolean viewSkipped;
   boolean viewStaged;
   private boolean showDirectories;
   SashForm sashForm;
   FileTable filesTable;
   /**
    * Guards updateFiles against re-entry; it is asserted false on entry and reset in a finally
    * block.
    */
   boolean updating;
   ToolbarBinder toolbar;
   DockPane layoutHost;
   @Nullable
   FileMatcher fileFilter;
   SelectionRestorer selectionRestorer;
   private LayoutBuilder layoutBuilder;
   private TitleBar titleBar;
   /**
    * Set by updateFocusState to true when the tree is active and the table control does not hold
    * focus.
    */
   private boolean focusedOnTable;
   /**
    * Current table contents; sortKey is the directory the table rows are narrowed to.
    */
   TableState state;

   @Override
   public boolean isStagedOnly() {
      // Index mode is reported as staged-only to StatusViewOptions users.
      return this.anchor == Anchor.INDEX;
   }

   @Override
   public boolean isWorktreeOnly() {
      return false;
   }

   @Override
   public boolean isShowAllFiles() {
      return this.viewUnchanged;
   }

   @Override
   public boolean isShowUnmodified() {
      return this.viewUnchangedAssumed;
   }

   @Override
   public boolean isShowUnversioned() {
      return this.viewUnversioned;
   }

   @Override
   public boolean isShowIgnored() {
      return this.viewIgnored;
   }

   @Override
   public boolean isShowRenameSources() {
      return this.viewRenameSources;
   }

   @Override
   public boolean isShowSkipped() {
      return this.viewSkipped;
   }

   @Override
   public boolean isShowIndexOnlyChanges() {
      return this.viewStaged;
   }

   @Override
   public boolean isDisposed() {
      // Depends on filesTable, so it needs createControl to have run.
      return this.filesTable.isDisposed();
   }

   @NotNull
   public ActionContext getActionContext() {
      return this.actionContext;
   }

   /**
    * Only wires collaborators and loads the show flags; no widget is created until createControl.
    * Unversioned files and staged changes default to shown, and the other flags default to hidden
    * when no setting exists.
    */
   public FilesLogView(@NotNull NodeCacheHolder nodeCacheHost, @NotNull FileSource fileSource, @NotNull StateCache stateCache, @NotNull Environment environment, @NotNull Drawables drawables, @NotNull Actions actions, @NotNull EventBus eventBus, @NotNull Preferences settings, @NotNull LogModel logModel, ViewContext viewContext, @NotNull ViewModel viewModel, @NotNull Control view, @NotNull AppOptions appOptions, @NotNull ActionContext actionContext) {
      this.state = TableState.EMPTY;
      this.filesTree = new FilesTreeHost(this, DefaultFiles.DEFAULT);
      this.nodeCacheHost = nodeCacheHost;
      this.eventBus = eventBus;
      this.settings = settings;
      this.logModel = logModel;
      this.viewModel = viewModel;
      this.fileSource = fileSource;
      this.appOptions = appOptions;
      this.stateCache = stateCache;
      this.actionContext = actionContext;
      this.filesPresenter = new FilesPresenter(this, fileSource, environment, drawables, actions, view);
      this.stateResolver = new StateResolver(this, viewContext);
      this.widgetFactory = WidgetFactory.create();
      this.viewUnchanged = settings.getBoolean("git.log.viewUnchanged", false);
      this.viewUnchangedAssumed = settings.getBoolean("git.log.viewUnchangedAssumed", false);
      this.viewUnversioned = settings.getBoolean("git.log.viewUnversioned", true);
      this.viewIgnored = settings.getBoolean("git.log.viewIgnored", false);
      this.viewRenameSources = settings.getBoolean("git.log.viewRenameSources", false);
      this.viewSkipped = settings.getBoolean("git.log.viewSkipped", false);
      this.viewStaged = settings.getBoolean("git.log.viewStaged", true);
      this.showDirectories = settings.getBoolean("git.log.showDirectories", false);
      this.selectedFiles = Collections.emptyList();
   }

   /**
    * Builds the view's controls: the header toolbar, the filter field and the sash with the
    * directory tree and the file table. The sash weights are kept per orientation as the user
    * moves the sash.
    */
   @NotNull
   public Control createControl(@NotNull Composite parent) {
      Composite root = new Composite(parent, SWT.NONE);
      GridLayout rootLayout = new GridLayout();
      rootLayout.marginWidth = rootLayout.marginHeight = 0;
      root.setLayout(rootLayout);
      this.layoutHost = new DockPane(root);
      this.layoutHost.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      this.toolbar = new ToolbarBinder(this.layoutHost.getControl());
      Text filterField = this.widgetFactory.createFilterField(root);
      filterField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      // Each edit rebuilds the list with no preferred file or snapshot, so restoreSelection keeps
      // the current table selection by path where it survives the filter.
      filterField.addListener(SWT.Modify, e -> {
         this.fileFilter = filterField.getText().isEmpty() ? null : new FileMatcher(filterField.getText());
         this.updateFiles(null, null);
      });
      this.sashForm = new SashForm(root, SWT.HORIZONTAL);
      this.sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      this.filesTree.createControl(this.sashForm);
      this.filesTable = new FileTable(this.sashForm, TableColumns.create());
      // Both focus gains and losses recompute focusedOnTable, which can notify selection
      // listeners.
      this.filesTable.getControl().addListener(SWT.FocusIn, e -> onFocusChanged(this));
      this.filesTable.getControl().addListener(SWT.FocusOut, e -> onFocusChanged(this));
      this.selectionRestorer = new SelectionRestorer(this.filesTable);
      // Initial 200:400 split; updateSashLayout replaces it with the stored weights for the
      // current orientation.
      this.sashForm.setWeights(200, 400);
      this.sashForm.addListener(SWT.Resize, e -> this.updateSashLayout());
      // Moving the sash resizes the tree, so the weights are saved here under a key suffixed with
      // the current orientation, e.g. "git.log.files.treeSashWeightVertical".
      this.filesTree.getControl().addListener(SWT.Resize, e -> {
         int[] weights = this.sashForm.getWeights();
         String orientation = this.sashForm.getOrientation() == SWT.VERTICAL ? "Vertical" : "Horizontal";
         this.settings.setInt("git.log.files.treeSashWeight" + orientation, weights[0]);
         this.settings.setInt("git.log.files.tableSashWeight" + orientation, weights[1]);
      });
      // configureLayout must come before applyLayout, because applyLayout passes the layoutBuilder
      // that configureLayout assigns.
      this.configureLayout(this.layoutHost);
      this.applyLayout();
      this.updateSashLayout();
      return root;
   }

   public boolean isFocusedOnTable() {
      return this.focusedOnTable;
   }

   public TitleBar createTitleBar(TitleBarFactory titleBarBuilder) {
      this.titleBar = new FilesTitleBar(this, "files", TitleStrings.getBaseTitle(), titleBarBuilder);
      return this.titleBar;
   }

   /**
    * Registers the tree change handler and the table's selection and double-click handlers; the
    * FileQuery bundles the repository and the current filters for the selection handler.
    * filesTable must already exist.
    */
   public void attachListeners(@NotNull LogPanel tree, @NotNull ToolRegistry toolRegistry, @NotNull QueryOptions queryOptions, @NotNull Repository repository, PathFilter pathFilter, RevisionFilter filter, SortOrder sortOrder, ActionHandler fallback) {
      this.filesTree.addChangeHandler(new FilesChangeHandler(this, tree.getHost(), toolRegistry, fallback));
      FileQuery fileFilters = new FileQuery(repository, pathFilter, filter, sortOrder, queryOptions);
      this.filesTable.addListener(new SelectionHandler(this, fileFilters, tree));
      this.filesTable.addListener(new DoubleClickHandler(this, tree.getHost(), toolRegistry, fallback, fallback));
   }

   @Nullable
   public SelectedNode getSelectedNode() {
      return this.selectedNode;
   }

   /**
    * Null when nothing is selected or the selected node's anchor is not a commit.
    */
   @Nullable
   public ShaSource getSelectedRevision() {
      if (this.selectedNode == null) {
         return null;
      } else {
         Anchor selectedAnchor = this.selectedNode.getAnchor();
         return selectedAnchor instanceof CommitAnchor ? ((CommitAnchor)selectedAnchor).getRevision() : null;
      }
   }

   @Nullable
   public ShaSource getAnchorRevision() {
      return this.anchor instanceof CommitAnchor ? ((CommitAnchor)this.anchor).getRevision() : null;
   }

   @Nullable
   public Anchor getAnchor() {
      return this.anchor;
   }

   @Nullable
   public FocusedFile getFocusedFile() {
      return this.focusedFile;
   }

   /**
    * Must run on the UI thread and does nothing while no node cache exists.
    */
   public void setSelection(@NotNull SelectedNode selectedNode, @NotNull List selectedFiles) {
      UiThread.checkThread();
      NodeCache nodeCache = this.nodeCacheHost.getNodeCache();
      if (nodeCache == null) {
         return;
      }

      boolean isLoaded = nodeCache.getLoadResult() == LoadResult.LOADED;
      List actualSelectedFiles = new ArrayList();
      // With exactly one requested file and a loaded cache, the table's focused row replaces the
      // request; the result is empty if no row is focused.
      if (selectedFiles.size() == 1 && isLoaded) {
         FileItem focusedFile = this.filesTable.getFocusedItem();
         if (focusedFile != null) {
            actualSelectedFiles.add(focusedFile.getPath());
         }
      } else {
         actualSelectedFiles.addAll(selectedFiles);
      }

      // The presenter is only updated when the node or the effective file list differs by equals,
      // so repeating the same selection costs nothing.
      if (!Objects.equals(selectedNode, this.selectedNode) || !Objects.equals(actualSelectedFiles, this.selectedFiles)) {
         this.selectedNode = selectedNode;
         this.selectedFiles = actualSelectedFiles;
         CommitEntry commit = nodeCache.getEntry();
         this.filesPresenter.update(commit.getRepository(), selectedNode, actualSelectedFiles);
      }
   }

   /**
    * selectedFiles is kept, yet the next setSelection still updates because its non-null node
    * differs from the null stored here.
    */
   public void clearSelection() {
      this.selectedNode = null;
      this.filesPresenter.update(null, null, Collections.emptyList());
   }

   /**
    * Hides the table and marks the tree until the next setFiles clears the flag.
    */
   public void markForRefresh() {
      UiThread.checkThread();
      this.pendingRefresh = true;
      this.syncVisibility();
   }

   /**
    * Replaces the displayed files. The anchor must be null, WORKING_TREE, INDEX or a
    * CommitAnchor.
    */
   public void setFiles(@NotNull FileListState newState, @Nullable Anchor anchor, @Nullable FileItem preferredSelectionFile) {
      Assertions.check(anchor == null || anchor == Anchor.WORKING_TREE || anchor == Anchor.INDEX || anchor instanceof CommitAnchor);
      log.debug("Set " + newState.files.size() + " files (anchor=" + anchor + ";preferredSelectionFile=" + preferredSelectionFile + ")");
      Anchor oldAnchor = this.anchor;
      if (anchor == Anchor.INDEX) {
         // the index only shows staged files, together with their parent directories
         FileListState oldState = newState;
         newState = FileListState.of(newState.key);
         for (FileItem file : (List<FileItem>) oldState.files) {
            // In index mode every incoming file must be a WorkingTreeFile to read its staged
            // change.
            Assertions.check(file instanceof WorkingTreeFile);
            if (((WorkingTreeFile)file).getStagedChange() != null) {
               newState.files.add(file);

               // Walks up from the file's parent and stops at the first directory already added,
               // whose ancestors an earlier file added too; e.g. after a/b/c.txt adds a/b and a,
               // a/d.txt stops at a.
               for(RepoPath parent = file.getPath().getParent(); parent != null; parent = parent.getParent()) {
                  DirNode node = (DirNode)oldState.nodes.get(parent);
                  if (newState.nodes.put(parent, node) != null) {
                     break;
                  }
               }
            }
         }
      }

      StateSnapshot snapshot;
      // On a key change the old state's file paths, selected tree directory, selected table paths
      // and expanded nodes are stored under the old key, and any snapshot for the new key is
      // fetched; with the same key no snapshot is used.
      if (!Objects.equals(this.fileState.key, newState.key)) {
         if (this.fileState.key != null) {
            DirNode selectedDir = this.filesTree.getTreeNode();
            this.stateCache.put(this.fileState.key, new StateSnapshot(extractKeys(this.fileState.files), selectedDir != null ? selectedDir.getKey() : null, new HashSet(extractKeys(this.filesTable.getSelectedItems())), new HashSet(extractKeys(this.filesTree.getExpandedNodes()))));
         }

         snapshot = newState.key != null ? this.stateCache.get(newState.key) : null;
      } else {
         snapshot = null;
      }

      // fileState and anchor must be set before updateFiles, which reads both; clearing
      // pendingRefresh and syncing unhides the table.
      this.fileState = newState;
      this.pendingRefresh = false;
      this.anchor = anchor;
      this.syncVisibility();
      this.updateFiles(preferredSelectionFile, snapshot);
      this.filesTable.refresh();
      // Only an anchor change notifies state listeners, rebuilds the header layout and may retitle
      // the view.
      if (!Objects.equals(oldAnchor, anchor)) {
         this.stateListeners.fireChanged(this);
         this.applyLayout();
         if (this.appOptions.isShowModeInTitle() && showModeInTitle) {
            this.updateTitle();
         }
      }

   }

   public void updatePresenter() {
      this.filesPresenter.refresh();
   }

   /**
    * Builds toggle items bound to stateListeners and stores a builder that adds them in this
    * order; applyLayout replays it.
    */
   public void configureLayout(LayoutConfigurer layout) {
      Item unversioned = FilesViewToggles.createUnversionedAction(this, this.stateListeners);
      Item unchangedAssumed = FilesViewToggles.createUnchangedAssumedAction(this, this.stateListeners);
      Item unchanged = FilesViewToggles.createUnchangedAction(this, this.stateListeners);
      Item ignored = FilesViewToggles.createIgnoredAction(this, this.stateListeners);
      Item staged = FilesViewToggles.createStagedAction(this, this.stateListeners);
      Item skipped = FilesViewToggles.createSkippedAction(this, this.stateListeners);
      Item renameSources = FilesViewToggles.createRenameSourcesAction(this, this.stateListeners);
      TableColumns statusColumn = new TableColumns(this);
      this.layoutBuilder = (layoutBuilder) -> {
         layoutBuilder.add(unversioned);
         layoutBuilder.add(unchangedAssumed);
         layoutBuilder.add(renameSources);
         layoutBuilder.add(unchanged);
         layoutBuilder.add(ignored);
         layoutBuilder.add(staged);
         layoutBuilder.add(skipped);
         layoutBuilder.add(false);
         layoutBuilder.add(statusColumn);
         layoutBuilder.setTreeListener(null);
      };
   }

   public void applyLayout() {
      this.layoutHost.apply(false, this.layoutBuilder);
      // Lays out the composite three levels above the header with all its descendants, so size
      // changes in the header take effect.
      this.layoutHost.getControl().getParent().getParent().getParent().layout(true, true);
   }

   public void addToolbarAction(ToolbarItem action) {
      this.toolbar.add(action);
   }

   /**
    * Unlike setSelection, this always re-sends the stored node and files to the presenter with no
    * equality check.
    */
   public void refreshFiles() {
      NodeCache nodeCache = this.nodeCacheHost.getNodeCache();
      if (nodeCache != null) {
         CommitEntry commit = nodeCache.getEntry();
         this.filesPresenter.update(commit.getRepository(), this.selectedNode, this.selectedFiles);
      }
   }

   /**
    * Each view setter stores the flag, persists it and rebuilds the list without a preferred file
    * or snapshot, so the selection is kept by path.
    */
   public void setViewUnchanged(boolean show) {
      this.viewUnchanged = show;
      this.settings.setBoolean("git.log.viewUnchanged", show);
      this.updateFiles(null, null);
   }

   public void setViewUnchangedAssumed(boolean show) {
      this.viewUnchangedAssumed = show;
      this.settings.setBoolean("git.log.viewUnchangedAssumed", show);
      this.updateFiles(null, null);
   }

   public void setViewUnversioned(boolean show) {
      this.viewUnversioned = show;
      this.settings.setBoolean("git.log.viewUnversioned", show);
      this.updateFiles(null, null);
   }

   public void setViewIgnored(boolean show) {
      this.viewIgnored = show;
      this.settings.setBoolean("git.log.viewIgnored", show);
      this.updateFiles(null, null);
   }

   public void setViewRenameSources(boolean show) {
      this.viewRenameSources = show;
      this.settings.setBoolean("git.log.viewRenameSources", show);
      this.updateFiles(null, null);
   }

   public void setViewSkipped(boolean show) {
      this.viewSkipped = show;
      this.settings.setBoolean("git.log.viewSkipped", show);
      this.updateFiles(null, null);
   }

   public void setViewStaged(boolean show) {
      this.viewStaged = show;
      this.settings.setBoolean("git.log.viewStaged", show);
      this.updateFiles(null, null);
   }

   public boolean getShowDirectories() {
      return this.showDirectories;
   }

   /**
    * Only acts on a real change; updateSashLayout then shows or hides the tree.
    */
   public void setShowDirectories(boolean show) {
      if (this.showDirectories != show) {
         this.showDirectories = show;
         this.settings.setBoolean("git.log.showDirectories", show);
         this.updateFiles(null, null);
         this.updateSashLayout();
      }
   }

   public Item getToolbarView() {
      return this.toolbar.getView();
   }

   public SelectionSupplier getSelectionKeys() {
      // The supplier reads the table items each time it is called, not when it is created. Only
      // WORKING_TREE and INDEX anchors contribute; any other anchor yields an empty set.
      return () -> {
         List items = this.filesTable.getItems();
         Set keys = new HashSet(items.size());
         if (this.anchor == Anchor.WORKING_TREE || this.anchor == Anchor.INDEX) {
            ItemFilter itemFilter = GlobalOptions.getItemFilter();
            for (FileItem item : (List<FileItem>) items) {
               // In those modes each row is a WorkingTreeFile; rows passing the global item filter
               // add their file key and, if present, their reference entry.
               WorkingTreeFile commitFile = (WorkingTreeFile)item;
               if (itemFilter.matches(commitFile.getIndexState(), commitFile.getWorktreeState(), commitFile.getExtraFlag())) {
                  keys.add(commitFile.getFileKey());
                  Reference reference = commitFile.getReference();
                  if (reference != null) {
                     keys.add(reference.getEntry());
                  }
               }
            }
         }

         return keys;
      };
   }

   public void refreshTable() {
      this.filesTable.refresh();
   }

   public void addSelectionListener(@NotNull ChangeListener listener) {
      this.selectionListeners.addListener(listener);
   }

   @Nullable
   public DirNode getVisibleTreeNode() {
      // A tree node is reported only while directories are shown and focusedOnTable is set.
      return this.showDirectories && this.focusedOnTable ? this.filesTree.getTreeNode() : null;
   }

   @NotNull
   public List getVisibleFiles(boolean preferTreeNode) {
      // In that same state, preferring the tree node returns no files so callers use
      // getVisibleTreeNode instead.
      if (this.showDirectories && this.focusedOnTable && preferTreeNode) {
         return Collections.emptyList();
      } else {
         return this.filesTable.getSelectedItems();
      }
   }

   @Nullable
   public FileItem getSelectedFile(boolean preferTreeNode) {
      return this.showDirectories && this.focusedOnTable && preferTreeNode ? null : this.filesTable.getFocusedItem();
   }

   public int getFileCount() {
      return this.filesTable.getCount();
   }

   public List getFileList() {
      return this.filesTable.getItems();
   }

   public void selectFile(FileItem file) {
      this.filesTable.select(file);
      // Clears focusedOnTable without firing selectionListeners, then scrolls the selection into
      // view.
      if (this.focusedOnTable) {
         this.focusedOnTable = false;
         this.filesTable.ensureVisible();
      }

   }

   @NotNull
   RepoPath getSortKey() {
      return this.state.sortKey;
   }

   private void updateFocusState() {
      // Fires selectionListeners only when the computed value differs from the stored one.
      boolean onTable = this.filesTree.isActive() && !this.filesTable.getControl().isFocusControl();
      if (this.focusedOnTable != onTable) {
         this.focusedOnTable = onTable;
         this.selectionListeners.fireChanged(this);
      }

   }

   private void updateTitle() {
      String title;
      if (this.anchor == Anchor.INDEX) {
         title = TitleStrings.getIndexTitle();
      } else if (this.anchor == Anchor.WORKING_TREE) {
         title = TitleStrings.getWorkingTreeTitle();
      } else {
         // Null and commit anchors both get the base title.
         title = TitleStrings.getBaseTitle();
      }

      this.titleBar.setTitle(title);
   }

   private void updateFiles(@Nullable FileItem preferredSelectionFile, @Nullable StateSnapshot snapshot) {
      if (this.fileState != null) {
         Assertions.check(!this.updating);
         this.updating = true;

         try {
            log.debug("Update files (preferredSelection=" + preferredSelectionFile + ")");
            Set selectedKeys;
            RepoPath treeKey;
            Set expandedKeys;
            // A snapshot is used only if its file paths equal the current ones in the same order;
            // otherwise the preferred file is selected, and with neither, null keys make
            // restoreSelection keep the table's current selection.
            if (snapshot != null && snapshot.files.equals(extractKeys(this.fileState.files))) {
               selectedKeys = new HashSet(snapshot.selectedKeys);
               treeKey = snapshot.treeKey;
               expandedKeys = snapshot.expandedKeys;
            } else if (preferredSelectionFile != null) {
               selectedKeys = Collections.singleton(preferredSelectionFile.getPath());
               treeKey = null;
               expandedKeys = Collections.emptySet();
            } else {
               selectedKeys = null;
               treeKey = null;
               expandedKeys = Collections.emptySet();
            }

            List visibleFiles = new ArrayList();
            List allFiles = new ArrayList();
            List files = this.fileState.files;
            HiddenFileCounts changes;
            // Commit anchors keep every file in allFiles and show only those whose index state is
            // not UNCHANGED, unless viewUnchanged is on.
            if (this.anchor != Anchor.INDEX && this.anchor != Anchor.WORKING_TREE) {
               allFiles.addAll(files);
               for (FileItem file : (List<FileItem>) files) {
                  if (((FileDetail)file).getIndexState() != ChangeType.UNCHANGED || this.viewUnchanged) {
                     visibleFiles.add(file);
                  }
               }

               // For revisions the hidden count is the number of files filtered out as unchanged.
               // For example, 10 files with 7 visible gives HiddenFileCounts.of(0, 3, 0).
               changes = HiddenFileCounts.of(0, files.size() - visibleFiles.size(), 0);
            } else {
               // For the working tree and index, stateResolver fills visibleFiles and allFiles
               // under the view options and returns the hidden counts.
               changes = this.stateResolver.resolveChanges(new FileListModel(files), visibleFiles, allFiles, true, new HashMap());
            }

            Set additionalFiles = new HashSet();
            List filteredFiles;
            // Matching visible files come first, then matching hidden files are appended.
            if (this.fileFilter != null) {
               Set visibleSet = new HashSet();
               filteredFiles = new ArrayList();
               for (FileItem file : (List<FileItem>) visibleFiles) {
                  if (this.fileFilter.matches(file)) {
                     filteredFiles.add(file);
                     visibleSet.add(file);
                  }
               }

               // hidden files matching the filter are only marked as additional if a visible one matched too
               boolean filterIsUseful = filteredFiles.size() > 0;
               // E.g. 2 visible and 1 hidden file match: 3 rows, the hidden one in
               // additionalFiles; with no visible match, hidden matches still show but are not
               // marked.
               for (FileItem file : (List<FileItem>) allFiles) {
                  if (!visibleSet.contains(file) && this.fileFilter.matches(file)) {
                     filteredFiles.add(file);
                     if (filterIsUseful) {
                        additionalFiles.add(file);
                     }
                  }
               }
            } else {
               filteredFiles = visibleFiles;
            }

            // treeKey and expandedKeys let the tree restore its selected directory and expansion
            // from a snapshot.
            this.filesTree.update(filteredFiles, this.fileState.nodes, treeKey, expandedKeys, this.fileFilter != null, this.viewStaged, this.anchor);
            // Captured before the state is replaced, so restoreSelection can tell whether the
            // anchor changed.
            Anchor oldAnchor = this.state.anchor;
            // The sort key is carried over here; restoreSelection recomputes it from the tree.
            this.state = new TableState(this.anchor, this.state.sortKey, changes, allFiles.size(), additionalFiles, filteredFiles);
            this.restoreSelection(selectedKeys, oldAnchor);
         } finally {
            this.updating = false;
         }

      }
   }

   private void restoreSelection(@Nullable Set keys, @Nullable Anchor oldAnchor) {
      Set findItems;
      // Every table change until endUpdate in the finally block is grouped, even if an exception
      // occurs.
      this.filesTable.beginUpdate();

      try {
         Set selectedKeys = new HashSet();
         // Copies are taken because setItems below replaces the rows; the old order is needed to
         // find a neighbour.
         List oldItems = new ArrayList(this.filesTable.getItems());
         List oldSelectedItems = new ArrayList(this.filesTable.getSelectedItems());
         for (FileItem file : (List<FileItem>) oldSelectedItems) {
            selectedKeys.add(file.getPath());
         }

         log.debug("  ... current selection: " + selectedKeys);
         RepoPath oldSortKey = this.state.sortKey;
         // The table shows the selected tree directory when directories are on, otherwise the
         // whole repository.
         this.state.sortKey = this.showDirectories ? this.getTreeKey() : RepoPath.ROOT;
         List items;
         if (this.state.sortKey.isRoot()) {
            items = this.state.visibleFiles;
         } else {
            items = new ArrayList();
            // E.g. with sortKey src, src/a.java stays and lib/b.java is dropped.
            for (FileItem file : (List<FileItem>) this.state.visibleFiles) {
               if (this.state.sortKey.isAncestorOrSelf(file.getPath())) {
                  items.add(file);
               }
            }
         }

         TableUtils.apply(this.filesTable, this.state.changes);
         // Switching directory clears the table selection as the items are set.
         boolean deselect = !Objects.equals(this.state.sortKey, oldSortKey);
         this.filesTable.setItems(items, deselect, false);
         findItems = new HashSet();
         // Requested keys are used only when every one is among the new rows; otherwise the
         // previous selection is matched by path.
         if (keys != null && (new HashSet(extractKeys(items))).containsAll(keys)) {
            for (FileItem item : (List<FileItem>) items) {
               if (keys.contains(item.getPath())) {
                  findItems.add(item);
               }
            }
         } else {
            for (FileItem item : (List<FileItem>) items) {
               if (selectedKeys.contains(item.getPath())) {
                  findItems.add(item);
               }
            }

            // selected files disappeared: select a neighbour of the previously selected file instead
            if (selectedKeys.size() > 0 && findItems.isEmpty() && this.state.anchor == oldAnchor && (this.state.anchor == Anchor.WORKING_TREE || this.state.anchor == Anchor.INDEX)) {
               RepoPath below = null;

               // For each previously selected row the next row is taken, or the previous one for
               // the last row; later selected rows override earlier ones. E.g. rows [a,b,c] with c
               // selected gives b.
               for(int i = 0; i < oldItems.size(); ++i) {
                  if (oldSelectedItems.contains(oldItems.get(i))) {
                     if (i < oldItems.size() - 1) {
                        below = ((FileItem)oldItems.get(i + 1)).getPath();
                     } else if (i > 0) {
                        below = ((FileItem)oldItems.get(i - 1)).getPath();
                     }
                  }
               }

               if (below != null) {
                  for (FileItem item : (List<FileItem>) items) {
                     if (item.getPath().equals(below)) {
                        findItems.add(item);
                     }
                  }
               }
            }
         }
      } finally {
         this.filesTable.endUpdate();
      }

      log.debug("  ... files to select: " + findItems);
      // Falls back to the first row when nothing matched and the table is not empty.
      if (findItems.size() > 0) {
         this.filesTable.select(findItems);
      } else if (this.filesTable.getCount() > 0) {
         this.filesTable.selectFirst();
      }

      this.filesTable.ensureVisible();
      if (this.selectionRestorer != null) {
         // Passes the filter's extra hidden matches and the total file count.
         this.selectionRestorer.restore(this.state.addedFiles, this.state.fileCount);
      }

   }

   /**
    * Returns RepoPath.ROOT when no tree node is selected.
    */
   final RepoPath getTreeKey() {
      // Wraps the tree's selected directory; restoreSelection uses the result as the table's sort
      // key.
      DirNode node = this.filesTree.getTreeNode();
      return node != null ? node.getKey() : RepoPath.ROOT;
   }

   /**
    * Flips the sash to SWT.VERTICAL when the area is taller than wide, and back to
    * SWT.HORIZONTAL otherwise. Weights are read from settings per orientation; the defaults
    * 200/400 give the tree one third.
    */
   final void updateSashLayout() {
      Point size = this.sashForm.getSize();
      int[] weights = this.sashForm.getWeights();
      int oldWeightLeft = weights[0];
      int oldWeightRight = weights[1];
      int orientation = this.sashForm.getOrientation();
      // A maximized control means the table fills the sash and the tree is hidden.
      boolean treeVisible = this.sashForm.getMaximizedControl() == null;
      int newOrientation;
      int newWeightRight;
      int newWeightLeft;
      // E.g. a 300x500 area that is HORIZONTAL becomes VERTICAL with the stored vertical weights;
      // if the orientation already fits, the stored weights for that orientation are reapplied.
      if (size.x < size.y && orientation == SWT.HORIZONTAL) {
         newOrientation = SWT.VERTICAL;
         newWeightLeft = this.settings.getInt("git.log.files.treeSashWeightVertical", 200);
         newWeightRight = this.settings.getInt("git.log.files.tableSashWeightVertical", 400);
      } else if (size.x >= size.y && orientation == SWT.VERTICAL) {
         newOrientation = SWT.HORIZONTAL;
         newWeightLeft = this.settings.getInt("git.log.files.treeSashWeightHorizontal", 200);
         newWeightRight = this.settings.getInt("git.log.files.tableSashWeightHorizontal", 400);
      } else if (orientation == SWT.VERTICAL) {
         newOrientation = orientation;
         newWeightLeft = this.settings.getInt("git.log.files.treeSashWeightVertical", 200);
         newWeightRight = this.settings.getInt("git.log.files.tableSashWeightVertical", 400);
      } else {
         Assertions.check(orientation == SWT.HORIZONTAL);
         newOrientation = orientation;
         newWeightLeft = this.settings.getInt("git.log.files.treeSashWeightHorizontal", 200);
         newWeightRight = this.settings.getInt("git.log.files.tableSashWeightHorizontal", 400);
      }

      if (newOrientation != orientation) {
         this.sashForm.setOrientation(newOrientation);
      }

      // Weights are only set when they differ from the current ones.
      if (newWeightLeft != oldWeightLeft || newWeightRight != oldWeightRight) {
         this.sashForm.setWeights(new int[]{newWeightLeft, newWeightRight});
      }

      // The table is maximized to hide the tree; if the tree had focus, the table is activated so
      // focus moves to a visible control.
      if (this.showDirectories != treeVisible) {
         boolean wasTreeFocused = this.filesTree.isActive();
         this.sashForm.setMaximizedControl(this.showDirectories ? null : this.filesTable.getContainer());
         if (!this.showDirectories && wasTreeFocused) {
            this.filesTable.activate();
         }

         this.filesTree.getControl().setVisible(this.showDirectories);
         this.sashForm.layout(false);
      }

   }

   /**
    * Both flags are kept equal to pendingRefresh, and the setters are called only when a flag
    * does not already match.
    */
   private void syncVisibility() {
      // Keeps both widget flags equal to pendingRefresh.
      if (this.pendingRefresh != this.filesTree.isRefreshMarked()) {
         this.filesTree.setRefreshMarked(this.pendingRefresh);
      }

      if (this.pendingRefresh != this.filesTable.isHidden()) {
         this.filesTable.setHidden(this.pendingRefresh);
      }

   }

   /**
    * Maps nodes to their paths in iteration order; the order matters because updateFiles compares
    * snapshot lists with equals.
    */
   private static List extractKeys(Collection nodes) {
      List result = new ArrayList();
      for (FileNode node : (Collection<FileNode>) nodes) {
         result.add(node.getPath());
      }

      return result;
   }

   /**
    * Static entry point used by the table's focus listeners.
    */
   static void onFocusChanged(FilesLogView view) {
      view.updateFocusState();
   }
}
