/*
 * Holds the services the windows of the running program reach through AppContext. The session, the
 * notification host and the tool registry come from the caller. The workspace and the preferences
 * are built over the given configuration section, and the other services are created here, one
 * each per context. Two references are filled in only after construction: the controller by
 * Gui.run once the MainFrameController exists, and the main window by the factory in
 * Gui.createMainContext each time a new ProjectWindow is made.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Cache;
import norterex.CommandRegistry;
import norterex.ConfigSection;
import norterex.LocaleSettings;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.MainFrameController;
import norterex.NotificationHost;
import norterex.Preferences;
import norterex.RepositoryFactory;
import norterex.Services;
import norterex.Session;
import norterex.Theme;
import norterex.ToolRegistry;
import norterex.UiSettings;
import norterex.User;
import norterex.ViewSettings;
import norterex.Workspace;

/**
 * The services of the running window program, as its windows reach them.
 */
final class ApplicationContext implements AppContext {
  private static final Logger LOG = LoggerFactory.getLogger("norterex.app");

  private final Session session;
  private final Workspace workspace;
  /**
   * This Preferences object is separate from the one GlobalSettings builds in MainContext, though
   * both wrap the same configuration section.
   */
  private final Preferences preferences;
  private final NotificationHost notifications;
  private final ToolRegistry toolRegistry;
  private final User user = new User();
  private final CommandRegistry commands = new CommandRegistry();
  private final LocaleSettings locale = new LocaleSettings();
  private final Cache cache = new Cache();
  private final Services services = new Services();
  private final ViewSettings viewSettings = new ViewSettings();
  private final UiSettings uiSettings = new UiSettings();
  /**
   * This field holds the last ProjectWindow the main-window factory made, so a newer window
   * replaces an older one here.
   */
  private ProjectWindow mainWindow;
  /**
   * This field is set by Gui.run right after construction, so getController returns null until
   * then.
   */
  private MainFrameController controller;

  ApplicationContext(@NotNull final Session session, @NotNull final ConfigSection configuration, @NotNull final NotificationHost notifications,
                     @NotNull final ToolRegistry toolRegistry) {
    this.session = session;
    this.workspace = new Workspace(configuration);
    this.preferences = new Preferences(configuration);
    this.notifications = notifications;
    this.toolRegistry = toolRegistry;
  }

  void setMainWindow(@NotNull final ProjectWindow mainWindow) {
    this.mainWindow = mainWindow;
  }

  void setController(@NotNull final MainFrameController controller) {
    this.controller = controller;
  }

  @Override
  public @NotNull MainFrameController getController() {
    return controller;
  }

  @Override
  public @NotNull Workspace getWorkspace() {
    return workspace;
  }

  @Override
  public @NotNull User getUser() {
    return user;
  }

  @Override
  public @NotNull RepositoryFactory getRepositoryFactory() {
    // A new factory is built on every call, rooted at the session's settings directory, so it
    // follows the session's current paths.
    return new RepositoryFactory(session.getPaths().getProjectDir());
  }

  @Override
  public @NotNull Preferences getPreferences() {
    return preferences;
  }

  @Override
  public @NotNull Session getSession() {
    return session;
  }

  @Override
  public @NotNull ProjectWindow getMainWindow() {
    return mainWindow;
  }

  @Override
  public @NotNull CommandRegistry getCommands() {
    return commands;
  }

  @Override
  public @NotNull Theme getTheme() {
    // The theme is looked up anew on each call instead of being kept in a field.
    return Theme.get();
  }

  @Override
  public @NotNull LocaleSettings getLocale() {
    return locale;
  }

  @Override
  public @NotNull NotificationHost getNotifications() {
    return notifications;
  }

  @Override
  public @NotNull Cache getCache() {
    return cache;
  }

  @Override
  public @NotNull Logger getLog() {
    return LOG;
  }

  @Override
  public @NotNull Services getServices() {
    return services;
  }

  @Override
  public @NotNull ToolRegistry getToolRegistry() {
    return toolRegistry;
  }

  @Override
  public @NotNull ViewSettings getViewSettings() {
    return viewSettings;
  }

  @Override
  public @NotNull UiSettings getUiSettings() {
    return uiSettings;
  }

  @Override
  public void update() {
    // The check skips the work before any main window has been made and after the window has been
    // disposed. Otherwise the window watches its repositories again and its repositories view is
    // refreshed.
    if (mainWindow != null && !mainWindow.isDisposed()) {
      mainWindow.watchRepositories();
      mainWindow.getRepositoriesView().refresh();
    }
  }
}
