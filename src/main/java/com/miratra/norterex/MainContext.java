/*
 * Bundles what the opener of repositories and windows needs. The given app context supplies the
 * session's settings directory, the workspace, the tool registry and the notification host. The
 * constructor builds the program-wide settings, the repository list, the password store and the
 * tool settings from the configuration and wraps them in one AppServices. Git, Mercurial and
 * cloning work all share one background executor made here. New main windows come only from the
 * factory passed in, through createRepositoryFrame.
 */
package com.miratra.norterex;

import java.io.File;
import java.util.function.Function;

import com.miratra.sc.license.LicenseManager;

import org.jetbrains.annotations.NotNull;

import norterex.BackgroundExecutor;
import norterex.CloneLauncher;
import norterex.ConfigSection;
import norterex.FrameManager;
import norterex.GitContext;
import norterex.HgContext;
import norterex.MainFrame;
import norterex.NotificationBar;
import norterex.NotificationHost;
import norterex.OpenNotifier;
import norterex.PasswordStore;
import norterex.RepositoryList;
import norterex.RepositoryResolver;
import norterex.ToolSettings;
import norterex.WindowRegistry;

/**
 * What the opener of repositories and windows ({@code MainFrameController}) works with: the
 * running program's services, its windows and how a new main window is made.
 */
public final class MainContext {
  private final AppContext app;
  private final FrameManager manager;
  private final Function<Boolean, MainFrame> mainWindows;
  private final AppServices services;
  /**
   * The notification bar, the resolver, the open notifier and the license manager are each created
   * once per context, and every caller gets that same instance.
   */
  private final NotificationBar notificationBar = new NotificationBar();
  private final WindowRegistry windowRegistry;
  private final GitContext gitContext;
  private final HgContext hgContext;
  private final RepositoryResolver repositoryResolver = new RepositoryResolver();
  private final CloneLauncher cloneLauncher;
  private final OpenNotifier openNotifier = new OpenNotifier();
  private final LicenseManager licenseManager = new LicenseManager();

  /**
   * @param configuration the program's configuration, where the settings are kept
   * @param mainWindows   makes a new (not yet opened) main window, for local or remote
   *                      repositories
   */
  public MainContext(@NotNull final AppContext app, @NotNull final ConfigSection configuration, @NotNull final FrameManager manager,
                     @NotNull final Function<Boolean, MainFrame> mainWindows) {
    this.app = app;
    this.manager = manager;
    this.mainWindows = mainWindows;
    // The settings are built here and shared by the AppServices bundle and both version control
    // contexts.
    final GlobalSettings settings = new GlobalSettings(configuration);
    // This one executor is handed to the Git context, the Mercurial context and the clone
    // launcher, so their background work runs through the same executor.
    final BackgroundExecutor executor = new BackgroundExecutor();
    final File settingsDir = app.getSession().getPaths().getProjectDir();
    // The repository list keeps its entries in the configuration's "repositoryList" section, which
    // is created if it is missing.
    final RepositoryList repositories = new RepositoryList(app.getWorkspace(), configuration.getOrCreateSection("repositoryList"));
    // Passwords are kept in passwords.properties in the session's settings directory.
    this.services = new AppServices(settings, repositories, new PasswordStore(new File(settingsDir, "passwords.properties")),
                                    new ToolSettings(configuration));
    this.windowRegistry = new WindowRegistry(manager);
    this.gitContext = new GitContext(manager, settings, executor, settingsDir, app.getToolRegistry(), app.getNotifications());
    this.hgContext = new HgContext(manager, settings, executor);
    this.cloneLauncher = new CloneLauncher(repositories, executor);
  }

  @NotNull
  public AppContext getApp() {
    return app;
  }

  @NotNull
  public FrameManager getManager() {
    return manager;
  }

  @NotNull
  public AppServices getServices() {
    return services;
  }

  @NotNull
  public NotificationBar getNotificationBar() {
    return notificationBar;
  }

  /**
   * Where the program's notices are published.
   */
  @NotNull
  public NotificationHost getNotificationManager() {
    // This delegates to the app context, so the notices go to the same host that
    // ApplicationContext returns.
    return app.getNotifications();
  }

  @NotNull
  public WindowRegistry getWindowRegistry() {
    return windowRegistry;
  }

  @NotNull
  public GitContext getGitContext() {
    return gitContext;
  }

  @NotNull
  public HgContext getHgContext() {
    return hgContext;
  }

  @NotNull
  public RepositoryResolver getRepositoryResolver() {
    return repositoryResolver;
  }

  @NotNull
  public CloneLauncher getCloneLauncher() {
    return cloneLauncher;
  }

  @NotNull
  public OpenNotifier getOpenNotifier() {
    return openNotifier;
  }

  @NotNull
  public LicenseManager getLicenseManager() {
    return licenseManager;
  }

  /**
   * Makes a new main window, not yet opened.
   *
   * @param local whether it is for repositories on this computer
   */
  @NotNull
  public MainFrame createRepositoryFrame(final boolean local) {
    // The factory Gui passes builds a ProjectWindow and records it as the application context's
    // main window. It does not open the window.
    return mainWindows.apply(local);
  }
}
