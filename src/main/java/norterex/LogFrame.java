package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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
	private final Set<RepositoryEntry> repositories = new LinkedHashSet<>();
	private final Map<RepositoryEntry, LogState> states = new HashMap<>();
	private final GitContext context;
	private final LogFilter filter = new LogFilter();
	private final EventHub events = new EventHub();
	private Table table;
	@Nullable
	private volatile LogState current;
	private BranchesList branches;
	private CommitsPanel commits;
	private CommitsLogGraph graph;
	private Composite details;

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
		// the details panel (LinkedTextPanel) goes into this area, told of the selection by
		// commits.addRowSelectionListener
		details = new Composite(right, SWT.NONE);
		right.setWeights(3, 1);
		content.setWeights(1, 3);

		final Item refreshItem = new Item() {
			@Override
			protected void perform() {
				if (current != null) {
					graph.reload();
				}
			}
		};
		refreshItem.setTitle("Refresh");
		refreshItem.setAccelerator(Accelerator.of(0, SWT.F5));
		// the actions on the selected commits (e.g. checkout) plug in here
		final MenuContributor actions = menu -> MenuBuilder.addItem(refreshItem, menu.getMenu());
		commits = new CommitsPanel(context.getSettings().getPreferences(), new PushStateRows(), filter, branches, actions);
		// the state column shows every row's state
		commits.syncShowAll();
		commitsTab.setControl(commits.createControl(tabs, new ViewOptions(AbstractRefsPanel.showHeadCommitBold), (panel, rows) -> panel.updateSelection()));
		graph = new CommitsLogGraph(context.getExecutor(), filter, commits, branches, events, () -> current);
		graph.registerLoadTrigger();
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
		viewMenu.addListener(SWT.Show, event -> {
			for (MenuItem item : viewMenu.getItems()) {
				item.dispose();
			}
			commits.buildMenu(new MenuBuilder(viewMenu));
		});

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
	 * Shows the log of the first selected repository, loading it the first time.
	 */
	private void showSelectedRepository() {
		final TableItem[] selection = table.getSelection();
		if (selection.length == 0) {
			return;
		}

		final RepositoryEntry repository = (RepositoryEntry) selection[0].getData();
		final LogState state = states.computeIfAbsent(repository, entry -> new LogState(new Repository2(entry.getDirectory()), CommitsLogGraph.PAGE));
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
}
