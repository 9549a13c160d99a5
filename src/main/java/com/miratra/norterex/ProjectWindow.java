/*
 * Shows the workspace's repositories in a RepositoriesView and builds the window's menu bar,
 * footer and notification channel, handing its helpers (open actions, branch and remote openers,
 * toolbars) to the Tools menu provider. On opening it creates a FileMonitor whose callback
 * triggers a full context update, then registers every local repository for background tasks, a
 * one-time Git garbage collection and file watching; watchRepositories runs again whenever
 * repositories are added. configureShell fills the Tools menu at once from repositoriesView's
 * selection, so createContent must already have built the view. Closing unregisters the window's
 * background tasks and closes the monitor.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractAppDelegate;
import norterex.BackgroundTaskManager;
import norterex.ExitLevel;
import norterex.ExitAction;
import norterex.FrameManager;
import norterex.FrameTab;
import norterex.GarbageCollectionTask;
import norterex.GitFlowMenu;
import norterex.Images;
import norterex.Item;
import norterex.MainFrame;
import norterex.MenuBuilder;
import norterex.MenuContext;
import norterex.MenuFactory;
import norterex.NotificationPanel;
import norterex.NotificationSource;
import norterex.RepositoryRoot;
import norterex.RepositoryContext;
import norterex.RepositoryEntry;
import norterex.StatusBar;
import norterex.TaskQueue;
import norterex.ToolRequest;
import norterex.ToolRequestSource;
import norterex.ToolLauncher;
import norterex.ToolScope;
import norterex.ToolWindow;
import norterex.Toolbars;
import norterex.UiThread;

/**
 * The main window: the repositories the user opened (and those of the hosting account), the menu
 * bar with the Tools menu that {@link ToolsMenuProvider} fills, the Window menu, and the
 * notification area.
 */
public final class ProjectWindow extends ToolWindow implements ToolRequestSource, MainFrame {
  /**
   * Shared application state; its workspace is both the list this window shows and the one
   * addRepositories and OpenActions add to.
   */
  private final AppContext context;
  private final MenuFactory menuFactory = new MenuFactory();
  private final Toolbars toolbars = new Toolbars();
  /**
   * OpenActions only stores the reference here and uses it when an action runs, so passing this
   * before the constructor body runs is enough.
   */
  private final OpenActions openActions = new OpenActions(this);
  /**
   * True makes the opener list branches, false (next line) remotes.
   */
  private final RepositoryViewOpener branchesOpener = new RepositoryViewOpener(this, true);
  private final RepositoryViewOpener remotesOpener = new RepositoryViewOpener(this, false);
  /**
   * Passed in from outside; this window registers each local repository on it and removes all its
   * registrations in onClosed.
   */
  private final BackgroundTaskManager backgroundTasks;
  /**
   * Queue on which this window's garbage-collection tasks are scheduled.
   */
  private final TaskQueue taskQueue = new TaskQueue();
  /**
   * The Git repositories whose garbage collection this window scheduled: once each.
   */
  private final Set<File> collected = new HashSet<>();
  /**
   * The notification area's channel, which shows the garbage collections' notices.
   */
  private NotificationSource notices;
  /**
   * Stays null when creating the monitor threw IOException; every use checks for that and then
   * simply skips watching.
   */
  @Nullable
  private FileMonitor fileMonitor;
  /**
   * Set in createContent and read by configureShell's populate listener and by getToolRequest.
   */
  private RepositoriesView repositoriesView;
  private ToolsMenuProvider menuProvider;

  ProjectWindow(@NotNull final FrameManager manager, @NotNull final AppContext context, @NotNull final BackgroundTaskManager backgroundTasks) {
    super(manager, "project");
    this.context = context;
    this.backgroundTasks = backgroundTasks;
    setTitle(AbstractAppDelegate.APP_NAME);
  }

  @Override
  protected void onOpened() {
    super.onOpened();
    try {
      // The callback ignores which root changed and hands a full context.update to
      // UiThread.asyncExec instead of calling it directly.
      fileMonitor = new FileMonitor(context.getNotifications(), root -> UiThread.asyncExec(context::update, this));
    } catch (IOException e) {
      // Only a warning: the window keeps working, just without file monitoring.
      context.getLog().warn("Files are not monitored: " + e.getMessage(), e);
    }
    // Runs after the monitor attempt so that watchRepositories can already hand directories to it.
    watchRepositories();
  }

  /**
   * Registers the opened repositories for idle tasks (a Git repository's garbage collection, once)
   * and file monitoring; again after one was added.
   */
  void watchRepositories() {
    for (RepositoryEntry repository : context.getWorkspace().getRepositories()) {
      // Entries that are not on this computer get no tasks, collection or monitoring.
      if (repository.isLocal()) {
        backgroundTasks.ensureRegistered(repository.getDirectory(), this);
        // findGitDir is checked first, so Mercurial directories never enter collected; Set.add
        // returns false for a directory already there, so calling watchRepositories twice with
        // repository A schedules its collection only on the first call.
        if (RepositoryContext.findGitDir(repository.getDirectory()) != null && collected.add(repository.getDirectory())) {
          // Passes whatever createFooter stored in notices as the channel for this task's notices.
          new GarbageCollectionTask(new RepositoryRoot(repository.getDirectory()), taskQueue, backgroundTasks, context.getNotifications(), notices).schedule();
        }
        if (fileMonitor != null) {
          fileMonitor.watch(repository.getDirectory());
        }
      }
    }
  }

  @Override
  protected void onClosed() {
    // Cleanup runs before super.onClosed.
    backgroundTasks.unregisterAll(this);
    if (fileMonitor != null) {
      fileMonitor.close();
    }
    super.onClosed();
  }

  /**
   * Exit asks first while a tool started here runs.
   */
  @NotNull
  @Override
  protected ExitLevel getExitLevel() {
    // PROCESSES whenever ToolLauncher reports a tool running for this window's shell, otherwise no
    // question is asked.
    return ToolLauncher.isRunning(getShell()) ? ExitLevel.PROCESSES : ExitLevel.NONE;
  }

  @NotNull
  BackgroundTaskManager getBackgroundTasks() {
    return backgroundTasks;
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull final Composite parent) {
    // The lambda reads menuProvider when a selection event arrives, not when the view is built, so
    // the provider from configureShell is the one used.
    repositoriesView = new RepositoriesView(parent, context, selection -> menuProvider.onSelectionChanged(selection));
    // Fills the table right away so the window opens with the current workspace listed.
    repositoriesView.refresh();
    return repositoriesView.getControl();
  }

  @NotNull
  @Override
  protected Control createFooter(@NotNull final Shell shell) {
    final Composite footer = new Composite(shell, SWT.NONE);
    final StatusBar statusBar = new StatusBar(footer);
    // The channel kept in notices is the one watchRepositories later gives to garbage-collection
    // tasks.
    notices = context.getNotifications().createChannel("main");
    final NotificationPanel notifications = new NotificationPanel(context.getNotifications(), notices);
    notifications.show(statusBar);
    layoutBar(statusBar.getControl(), notifications.panelFactory(), new ProgressBar(footer, SWT.HORIZONTAL), footer);
    return footer;
  }

  @Override
  protected void configureShell(final Shell shell) {
    shell.setImage(Images.getAppIcon());
    // Must exist before populate runs a few lines below, because populate calls it.
    menuProvider = new ToolsMenuProvider(this, menuFactory, new MenuContext(shell));
    final Menu menuBar = new Menu(shell, SWT.BAR);
    shell.setMenuBar(menuBar);

    // FileWindowActions adds its entries first; addFileMenu then puts Exit at the end.
    addFileMenu(menuBar, getManager(), fileMenu -> FileWindowActions.addTo(fileMenu, this));
    final Menu toolsMenu = addMenu(menuBar, "&Tools");
    // Each run disposes every current item and rebuilds the menu, so its entries follow the
    // selection at that moment.
    final Listener populate = event -> {
      for (MenuItem item : toolsMenu.getItems()) {
        item.dispose();
      }
      // Reads repositoriesView immediately, so createContent must have run before configureShell.
      menuProvider.populateMenu(toolsMenu, repositoriesView.getSelection());
    };
    // filled now too, so that its shortcuts work before it is first shown
    populate.handleEvent(null);
    // Rebuilds on every SWT.Show as well.
    toolsMenu.addListener(SWT.Show, populate);

    // Menus appear in the order added: File, Tools, what GitFlowMenu adds, then Window.
    GitFlowMenu.addTo(menuBar, this);
    addWindowMenu(menuBar, this);
  }

  /**
   * Adds the File menu: the window's own entries, then Exit (Alt+X).
   */
  static void addFileMenu(@NotNull final Menu menuBar, @NotNull final FrameManager manager, @NotNull final Consumer<Menu> entries) {
    // Static so RefListWindow builds the same File menu; entries go in before Exit, which
    // therefore always ends the menu.
    final Menu fileMenu = addMenu(menuBar, "&File");
    entries.accept(fileMenu);
    final Item exit = ExitAction.create(manager, "E&xit", "Exits " + AbstractAppDelegate.APP_NAME + ".");
    exit.setAccelerator(ExitAction.ACCELERATOR);
    MenuBuilder.addItem(exit, fileMenu);
  }

  /**
   * Adds the Window menu that lists the open windows.
   */
  static void addWindowMenu(@NotNull final Menu menuBar, @NotNull final ToolWindow window) {
    // A fresh factory per call; the window fills it and it then adds the "windows" submenu to the
    // bar.
    final MenuFactory menus = new MenuFactory();
    window.fillMenus(menus);
    menus.addSubmenu(menuBar, "windows", "&Window");
  }

  @NotNull
  private static Menu addMenu(@NotNull final Menu menuBar, @NotNull final String title) {
    // Each title gets a cascade item on the bar plus its own drop-down menu on the bar's shell.
    final MenuItem cascade = new MenuItem(menuBar, SWT.CASCADE);
    cascade.setText(title);
    final Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
    cascade.setMenu(menu);
    return menu;
  }

  /**
   * Tools run on the first selected repository that is on this computer, with its directory as
   * the selected file.
   */
  @Nullable
  @Override
  public ToolRequest getToolRequest() {
    // Computed from the selection at call time and may be null, as forRepository's result is
    // passed on unchanged.
    return ToolRequest.forRepository(repositoriesView.getSelection());
  }

  @NotNull
  @Override
  public ToolScope getToolScope() {
    return context.getToolRegistry().getToolScope();
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @NotNull
  @Override
  public FrameTab getTab() {
    return FrameTab.main;
  }

  /**
   * The main window shows all repositories of the workspace.
   */
  @NotNull
  @Override
  public Collection<RepositoryEntry> getRepositories() {
    return context.getWorkspace().getRepositories();
  }

  /**
   * Adds the repositories to the workspace and selects them.
   */
  @Override
  public void addRepositories(@NotNull final Set<RepositoryEntry> repositories, final boolean allowNonEmptyEditors) {
    for (RepositoryEntry repository : repositories) {
      // Only the directory of each entry is stored in the workspace.
      context.getWorkspace().add(repository.getDirectory());
    }
    // Gives newly added local repositories their tasks, collection and monitoring.
    watchRepositories();
    // Rows are rebuilt first so the new repositories have rows that select can match.
    repositoriesView.refresh();
    // Replaces the selection kept by refresh with just the added repositories.
    repositoriesView.select(repositories);
  }

  @Override
  public boolean isBusy() {
    return false;
  }

  @NotNull
  AppContext getContext() {
    return context;
  }

  @NotNull
  RepositoriesView getRepositoriesView() {
    return repositoriesView;
  }

  @NotNull
  OpenActions getOpenActions() {
    return openActions;
  }

  @NotNull
  Toolbars getToolbars() {
    return toolbars;
  }

  @NotNull
  RepositoryViewOpener getBranchesOpener() {
    return branchesOpener;
  }

  @NotNull
  RepositoryViewOpener getRemotesOpener() {
    return remotesOpener;
  }
}
