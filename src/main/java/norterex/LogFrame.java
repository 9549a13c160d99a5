package norterex;

import com.miratra.norterex.FileMonitor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log window: a main window of its own for the repositories opened in it. On the left the
 * repositories and the branches of the selected one; on the right the filter, the "Commits" tab
 * with the commits table and graph, and below it the area for the selected commit's details.
 */
public final class LogFrame extends ToolWindow implements MainFrame, NodeCacheHolder {
	private static final Logger LOG = LoggerFactory.getLogger("norterex.log");
	private final Set<RepositoryEntry> repositories = new LinkedHashSet<>();
	private final Map<RepositoryEntry, LogState> states = new HashMap<>();
	private final GitContext context;
	private final LogFilter filter = new LogFilter();
	private final EventHub events = EventHub.get();
	private Table table;
	@Nullable
	private volatile LogState current;
	private BranchesList branches;
	private CommitsPanel commits;
	private CommitsLogGraph graph;
	private Composite details;
	private final Map<LogState, Repository> gits = new HashMap<>();
	@Nullable
	private LogState detailsState;
	private CommitDetailsPanel detailsPanel;
	private final ProviderHandler pullRequests = new DelegatingHandler(new HostingProviderHandler());
	private final StateCache fileStates = new StateCache();
	private TabItem filesTab;
	private Item indexItem;
	@Nullable
	private LogState filesState;
	private FilesLogView files;
	private LogChangesView changes;
	@Nullable
	private FileMonitor fileMonitor;

	public LogFrame(@NotNull GitContext context) {
		super(context.getManager(), "log");
		this.context = context;
		setTitle("Log");
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite parent) {
		final SashForm content = new SashForm(parent, SWT.HORIZONTAL);
		final SashForm left = new SashForm(content, SWT.VERTICAL);
		table = new Table(left, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table.addListener(SWT.Selection, event -> showSelectedRepository());
		branches = new BranchesList(left);

		final SashForm right = new SashForm(content, SWT.VERTICAL);
		final Composite top = new Composite(right, SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		final Text filterText = new Text(top, SWT.SEARCH | SWT.ICON_CANCEL);
		filterText.setMessage("Filter");
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		filterText.addListener(SWT.Modify, event -> filter.setText(filterText.getText()));
		final TabFolder tabs = new TabFolder(top, SWT.TOP);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final TabItem commitsTab = new TabItem(tabs, SWT.NONE);
		// below the table: the details panel (LinkedTextPanel), told of the selection by
		// commits.addRowSelectionListener, and the Files tab
		final TabFolder below = new TabFolder(right, SWT.TOP);
		final TabItem detailsTab = new TabItem(below, SWT.NONE);
		detailsTab.setText("Details");
		details = new Composite(below, SWT.NONE);
		detailsTab.setControl(details);
		right.setWeights(2, 3);
		content.setWeights(1, 3);

		final Item refreshItem = new Item() {
			@Override
			protected void perform() {
				reload();
			}
		};
		refreshItem.setTitle("Refresh");
		refreshItem.setAccelerator(Accelerator.of(0, SWT.F5));
		// the actions on the selected commits (e.g. checkout) plug in here
		final MenuContributor actions = menu -> {
			MenuBuilder.addItem(refreshItem, menu.getMenu());
			addCheckout(menu.getMenu(), false);
		};
		commits = new CommitsPanel(context.getSettings().getPreferences(), new PushStateRows(), filter, new RefGraphPanel(this, branches), actions);
		// the state column shows every row's state
		commits.syncShowAll();
		commitsTab.setControl(commits.createControl(tabs, new ViewOptions(AbstractRefsPanel.showHeadCommitBold), (panel, rows) -> panel.updateSelection()));
		graph = new CommitsLogGraph(context.getExecutor(), filter, commits, branches, events, () -> current);
		graph.registerLoadTrigger();
		content.addListener(SWT.Dispose, event -> graph.disconnectSettings());
		graph.bindProgress(commits, commitsTab::setText);
		commitsTab.setText(TitleStrings.title());
		commits.addRowSelectionListener(() -> {
			final CommitNode node = commits.getSingleNode();
			final LogState state = current;
			if (state != null) {
				state.selected = node != null ? new CommitEntry(state.repository, node.getSha()) : null;
			}
		});
		commits.installHandlers(new ActionHandlers() {
			@Override
			public void fillMenu(@NotNull MenuBuilder menu) {
				commits.buildMenu(menu);
			}

			@Override
			public void activate(@NotNull java.util.List rows) {
				commits.updateSelection();
			}
		});
		final Menu menuBar = new Menu((Shell) parent, SWT.BAR);
		((Shell) parent).setMenuBar(menuBar);
		final MenuItem view = new MenuItem(menuBar, SWT.CASCADE);
		view.setText("&View");
		final Menu viewMenu = new Menu(view);
		view.setMenu(viewMenu);
		final Listener fillView = event -> {
			for (MenuItem item : viewMenu.getItems()) {
				item.dispose();
			}
			commits.buildMenu(new MenuBuilder(viewMenu));
		};
		// filled now too, so that Refresh's F5 works before the menu is first shown
		fillView.handleEvent(null);
		viewMenu.addListener(SWT.Show, fillView);
		addDetailsCheckoutAndPullRequests();

		createFilesTab(below);
		refresh();
		showSelectedRepository();
		return content;
	}

	@Nullable
	@Override
	protected Control createFooter(@NotNull Shell shell) {
		return null;
	}

	@Override
	protected void onOpened() {
		super.onOpened();
		try {
			fileMonitor = new FileMonitor(context.getNotifications(), root -> UiThread.asyncExec(this::reload, this));
		} catch (IOException e) {
			LOG.warn("Files are not monitored: " + e.getMessage(), e);
		}
		watchRepositories();
	}

	/**
	 * Has the file monitor watch the window's repositories; again after some were added.
	 */
	private void watchRepositories() {
		for (RepositoryEntry repository : repositories) {
			if (repository.isLocal() && fileMonitor != null) {
				fileMonitor.watch(repository.getDirectory());
			}
		}
	}

	/**
	 * Exit asks first while a tool started here (a double-click in the Files list) runs.
	 */
	@NotNull
	@Override
	protected ExitLevel getExitLevel() {
		return ToolLauncher.isRunning(getShell()) ? ExitLevel.PROCESSES : ExitLevel.NONE;
	}

	@Override
	protected void onClosed() {
		if (fileMonitor != null) {
			fileMonitor.close();
		}
		super.onClosed();
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@NotNull
	@Override
	public FrameTab getTab() {
		return FrameTab.log;
	}

	@NotNull
	@Override
	public Collection<RepositoryEntry> getRepositories() {
		return Collections.unmodifiableSet(repositories);
	}

	@Override
	public void addRepositories(@NotNull Set<RepositoryEntry> added, boolean allowNonEmptyEditors) {
		repositories.addAll(added);
		watchRepositories();
		if (table != null && !table.isDisposed()) {
			refresh();
			for (TableItem item : table.getItems()) {
				if (added.contains(item.getData())) {
					table.select(table.indexOf(item));
				}
			}
			showSelectedRepository();
		}
		final StringBuilder title = new StringBuilder();
		for (RepositoryEntry repository : repositories) {
			title.append(title.length() == 0 ? "" : ", ").append(repository.getName());
		}
		setTitle(title.length() == 0 ? "Log" : title + " - Log");
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Nullable
	@Override
	public NodeCache getNodeCache() {
		return current;
	}

	@NotNull
	CommitsPanel getCommitsPanel() {
		return commits;
	}

	@NotNull
	BranchesList getBranches() {
		return branches;
	}

	/**
	 * The area below the commits table where the selected commit's details go.
	 */
	@NotNull
	Composite getDetailsArea() {
		return details;
	}

	private void refresh() {
		table.removeAll();
		for (RepositoryEntry repository : repositories) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setText(repository.getName() + "  (" + repository.getDirectory() + ")");
			item.setData(repository);
		}
	}

	/**
	 * Loads the shown repository anew: its commits with the Working tree row, the Files list of the
	 * selected row and the Changes view's content. Refresh (F5) and a change in a watched work tree
	 * run it.
	 */
	private void reload() {
		if (current == null) {
			return;
		}
		graph.reload();
		if (filesState == current) {
			files.refreshFiles();
			changes.refresh();
		}
	}

	/**
	 * Shows the log of the first selected repository, loading it the first time.
	 */
	private void showSelectedRepository() {
		final TableItem[] selection = table.getSelection();
		if (selection.length == 0) {
			return;
		}

		final RepositoryEntry repository = (RepositoryEntry) selection[0].getData();
		final LogState state = states.computeIfAbsent(repository, entry -> new LogState(new RepositoryRoot(entry.getDirectory()), CommitsLogGraph.PAGE));
		if (state == current) {
			return;
		}

		current = state;
		if (state.getSnapshot().getData().isUpToDate()) {
			graph.refreshForced();
		} else {
			graph.reload();
		}
	}

	/**
	 * The details of the single selected commit below the table, the checkout in the branches
	 * list's menu, and the hosting account's pull requests after their commits' messages.
	 */
	private void addDetailsCheckoutAndPullRequests() {
		details.setLayout(new FillLayout());
		details.addListener(SWT.Dispose, event -> gits.values().forEach(Repository::close));
		commits.addRowSelectionListener(this::showDetails);

		final Menu branchesMenu = new Menu(branches.getControl());
		branchesMenu.addListener(SWT.Show, event -> {
			for (MenuItem item : branchesMenu.getItems()) {
				item.dispose();
			}
			addCheckout(branchesMenu, true);
		});
		branches.getControl().setMenu(branchesMenu);

		commits.addChangeListener(source -> {
			final LogState state = current;
			if (state != null && state.layout != null) {
				pullRequests.acceptsNode(state.layout, false);
				commits.clearView();
			}
		});
		final Table rows = commits.getView().getControl();
		rows.addListener(SWT.SetData, event -> {
			final TableItem item = (TableItem) event.item;
			final int index = rows.indexOf(item);
			final LogState state = current;
			if (state != null && index >= 0 && index < commits.getRows().size()) {
				for (NodeInfo info : pullRequests.getNodes(state.repository, (CommitNode) commits.getRows().get(index))) {
					// the message column
					item.setText(LogTableView.MESSAGE, item.getText(LogTableView.MESSAGE) + "   " + info.getText());
				}
			}
		});
	}

	private void showDetails() {
		final LogState state = current;
		if (state == null) {
			return;
		}

		if (detailsState != state) {
			for (Control child : details.getChildren()) {
				child.dispose();
			}
			detailsPanel = new CommitDetailsPanel(this::selectCommit, context.getExecutor(), new ActionContext(), new DialogHost(getShell()), git(state));
			detailsPanel.createControl(details);
			details.layout();
			detailsState = state;
		}
		final CommitNode node = commits.getSingleNode();
		detailsPanel.setSelection(node != null && node.getId() != WorkingTreeRef.DEFAULT ? node.getSha() : null, false);
	}

	/**
	 * The details' "select commit": selects the commit's row.
	 */
	private void selectCommit(@Nullable String commitId, @NotNull LabelUpdate labelUpdate) {
		for (Object row : commits.getRows()) {
			final ShaSource sha = ((CommitNode) row).getSha();
			if (sha != null && sha.getSha().equals(commitId)) {
				commits.selectNode((CommitNode) row);
			}
		}
	}

	/**
	 * Adds the checkout of the refs selected in the branches list, or of those at the selected
	 * commit, if there are any.
	 */
	private void addCheckout(@NotNull Menu menu, boolean branchesList) {
		final LogState state = current;
		if (state == null) {
			return;
		}

		final Repository git = git(state);
		final String head;
		try {
			head = git.getFullBranch();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final List selected = new ArrayList();
		if (branchesList) {
			for (TableItem item : branches.getControl().getSelection()) {
				selected.add(Ref.branch(item.getText(0)));
			}
		} else if (commits.getSingleNode() != null) {
			selected.addAll(commits.getSingleNode().getRefs());
		}
		final List<RefName> refs = new ArrayList<>();
		for (Object o : selected) {
			final Ref ref = (Ref) o;
			refs.add(ref.isLocalBranch() ? new LocalBranch(ref, ref.getFullName().equals(head)) : ref.isRemoteBranch(false) ? new RemoteBranch(ref) : ref);
		}
		final CommandRunner runner = new CommandRunner(new ViewContext(git), (ref, force) -> reveal(state, ref, force));
		final CheckoutAndRevealAction action = new CheckoutAndRevealAction(new BranchCheckout(runner), runner, new LogFrameContext(this, new RefSelection(refs)));
		action.setTitle("Check Out");
		MenuBuilder.addItem(action, menu);
	}

	/**
	 * After a checkout: loads the log anew with the ref's commit selected; with
	 * log.checkout.forceSelectionOfBranchAnchor the branches list selects the branch too.
	 */
	private void reveal(@NotNull LogState state, @NotNull Ref ref, boolean force) {
		final ObjectId id;
		try {
			id = git(state).resolve(ref.getFullName() + "^{commit}");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		graph.refreshGraph(RefreshMode.CLEAN, id != null ? Collections.singleton(new Sha(id)) : Collections.emptySet());
		final Table list = branches.getControl();
		for (TableItem item : list.getItems()) {
			if (force && item.getText(0).equals(ref.getName())) {
				list.setSelection(item);
				list.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	@NotNull
	private Repository git(@NotNull LogState state) {
		return gits.computeIfAbsent(state, key -> {
			try {
				return CommitsLogGraph.open(key);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/**
	 * The Files view of the repository shown, null before a row of the commits table was selected.
	 */
	@Nullable
	FilesLogView getFilesView() {
		return files;
	}

	@Nullable
	LogChangesView getChangesView() {
		return changes;
	}

	/**
	 * The "Files" tab beside "Commits": the Files view of the commit or working tree selected in
	 * the commits table (of the index while "Index" is checked), over the Changes view of its
	 * focused file.
	 */
	private void createFilesTab(@NotNull TabFolder tabs) {
		filesTab = new TabItem(tabs, SWT.NONE);
		filesTab.setText(TitleStrings.getBaseTitle());
		indexItem = new Item() {
			@Override
			protected void perform() {
				setChecked(!isChecked());
				showFiles();
			}
		};
		indexItem.setTitle("Index");
		indexItem.setDescription("Show the index instead of the working tree");
		indexItem.setStyle(ItemStyle.off);
		commits.addRowSelectionListener(this::showFiles);
	}

	private void showFiles() {
		final LogState state = current;
		final CommitNode node = commits.getSingleNode();
		if (state == null) {
			return;
		}
		if (state != filesState) {
			createFilesViews(state);
		}
		indexItem.setEnabled(node != null && node.getId() == WorkingTreeRef.DEFAULT);
		if (node == null) {
			files.clearSelection();
			return;
		}
		final Anchor anchor;
		if (node.getId() == WorkingTreeRef.DEFAULT) {
			anchor = indexItem.isChecked() ? Anchor.INDEX : Anchor.WORKING_TREE;
		} else {
			final java.util.List parents = node.getParents();
			anchor = new CommitAnchor(node.getId(), parents.isEmpty() ? null : ((CommitNode) parents.get(0)).getId());
		}
		files.setSelection(new SelectedNode(anchor), Collections.emptyList());
	}

	/**
	 * Makes the repository's Files and Changes views, in place of those of the one shown before.
	 */
	private void createFilesViews(@NotNull LogState state) {
		final Control old = filesTab.getControl();
		final Shell shell = filesTab.getParent().getShell();
		final Composite panel = new Composite(filesTab.getParent(), SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		// The views are made and sized while the Files tab may be hidden; GTK then paints no rows in
		// the file table until the window is laid out again after the tab shows: so it is, once the
		// panel is first painted.
		panel.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				panel.removeListener(SWT.Paint, this);
				panel.requestLayout();
			}
		});
		final DockPane bar = new DockPane(panel);
		final SashForm sash = new SashForm(panel, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final ViewContext repository = new RepositoryFactory(context.getSettingsDir()).open(state.repository.getDirectory());
		panel.addListener(SWT.Dispose, event -> repository.getRepository().close());
		final DialogHost host = new DialogHost(shell);
		final FormatOptions formats = new FormatOptions(java.text.DateFormat.getDateTimeInstance());
		files = new FilesLogView(this, new FileSource(context.getSettingsDir()), fileStates, null, new Drawables(), new Actions(), new EventBus(),
				context.getSettings().getPreferences(), new LogModel(), repository, new ViewModel(), shell, new AppOptions(true), new ActionContext());
		files.createTitleBar((title, icon, action) -> {
			filesTab.setText(title);
			return filesTab::setText;
		});
		files.createControl(sash);
		changes = new LogChangesView(this, new SourceOptions(), new LabelFactory(), files, new ViewSettings(), new ActionSupport(), new TreeOptions(), pullRequests,
				new UiContext(formats), context.getExecutor(), formats, host);
		changes.createControl(sash, null);
		sash.setWeights(3, 2);
		final LogFrameContext panelContext = new LogFrameContext(this, new RefSelection(java.util.Collections.emptyList()));
		changes.install(panelContext, new CaretPositionFormatter(new StatusBar(panel)), count -> { });
		changes.addApplyListener(files::refreshFiles);
		files.addSelectionListener(source -> panelContext.fireChanged());
		final LogChangesView shown = changes;
		files.attachListeners(() -> host, context.getToolRegistry(), new QueryOptions(), repository.getRepository(), new PathFilter(RepoPath.ROOT, PathFilterMode.RECURSIVE),
				new RevisionFilter(), new SortOrder(), file -> shown.display(file, RefreshMode.RESET));
		bar.add(indexItem);
		bar.add(changes.createPreviousNavigator());
		bar.add(changes.createNextNavigator());
		filesTab.setControl(panel);
		if (old != null) {
			old.dispose();
		}
		filesState = state;
	}
}
