package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractAppDelegate;
import norterex.BackStack;
import norterex.BackgroundExecutor;
import norterex.BackgroundTaskManager;
import norterex.ConfigFiles;
import norterex.ConfigSection;
import norterex.DialogHost;
import norterex.ErrorReporter;
import norterex.ExitAction;
import norterex.ExitHost;
import norterex.FrameListener;
import norterex.FrameManager;
import norterex.Internationalization;
import norterex.LayoutStore;
import norterex.LoggerFactory;
import norterex.MainFrameController;
import norterex.ManagedWindow;
import norterex.MenuBuilder;
import norterex.NotificationHost;
import norterex.NotificationPublisher;
import norterex.PersistentNotificationStore;
import norterex.SettingsManager;
import norterex.ToolLauncher;
import norterex.ToolRegistry;
import norterex.UiThread;
import norterex.UpdateManager;
import norterex.ToolScope;

/**
 * The window program: creates the display and the services the windows use, opens the main
 * window and runs the event loop until the last window is gone.
 */
final class Gui {
  private Gui() {
  }

  static void launch() {
    Display.setAppName(AbstractAppDelegate.APP_NAME);
    final Display display = new Display();
    try {
      run(display);
    } finally {
      if (!display.isDisposed()) {
        display.dispose();
      }
    }
  }

  /**
   * Opens the main window on the display and dispatches its events until the last window is
   * closed.
   */
  static void run(@NotNull final Display display) {
    UiThread.init(display);
    initializeTranslations();
    final AbstractAppDelegate delegate = AbstractAppDelegate.getCurrent();
    final MainContext mainContext = createMainContext(display, delegate);
    final FrameManager manager = mainContext.getManager();
    final MainFrameController controller = new MainFrameController(mainContext, manager);
    ((ApplicationContext) mainContext.getApp()).setController(controller);
    final String argument = delegate.getContext().getArgument();
    final OpenRequest openRequest = delegate.getContext().getOpenRequest();
    // with an argument the first window opens a little later: the events go on until a window was
    // opened and the last one is closed
    final boolean[] opened = {false};
    if (argument == null) {
      controller.openStartupWindows();
      opened[0] = !manager.getFrames().isEmpty();
    } else if (openRequest != null) {
      // locates the file and opens its window from this thread; if none opens, the program ends
      new Thread(() -> {
        boolean shown = false;
        try {
          shown = controller.openLocatedPath(argument, openRequest, new BackStack());
        } catch (IllegalStateException e) {
          // a blame that git refused comes back unchecked, with git's message in its cause
          ErrorReporter.showError(e.getCause() != null ? e.getCause() : e, true, new DialogHost(null));
        } finally {
          if (!shown && !display.isDisposed()) {
            display.asyncExec(() -> opened[0] = true);
          }
        }
      }, "NorteRex open").start();
    } else {
      // resolves and opens the repository on the UI thread, its checks run on this thread
      new Thread(() -> controller.openInitialArgument(argument, false), "NorteRex open").start();
    }
    manager.addFrameListener(new FrameListener() {
      @Override
      public void windowOpened(final ManagedWindow window) {
        opened[0] = true;
      }

      @Override
      public void windowClosed(final ManagedWindow window) {
      }
    });
    while (!display.isDisposed() && !(opened[0] && manager.getFrames().isEmpty())) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
  }

  private static void initializeTranslations() {
    try {
      Internationalization.initialize(Gui.class, LoggerFactory.getLogger("i18n"));
    } catch (IOException e) {
      LoggerFactory.getLogger("i18n").error("Could not load the translation", e);
    }
  }

  /**
   * Creates the window manager with the layouts kept in the configuration, the application
   * context and what the main windows are made with.
   */
  @NotNull
  static MainContext createMainContext(@NotNull final Display display, @NotNull final AbstractAppDelegate delegate) {
    final ConfigSection configuration = delegate.getConfiguration();
    final LayoutStore layouts = new LayoutStore();
    layouts.fromMap((Map<String, Object>) configuration.getValue("windows"));
    final FrameManager manager = new FrameManager(new AppExitHost(delegate, layouts), layouts, display);
    final File settingsDir = delegate.getContext().getSession().getPaths().getProjectDir();
    final NotificationHost notifications = NotificationPublisher.create(PersistentNotificationStore.create(settingsDir.toPath(), new SettingsManager(), Collections.emptySet()));
    // checks the update server that -Dupdate.url names, if any
    UpdateManager.create(notifications, new File(settingsDir, "updates"), manager::exit).start();
    final ToolRegistry tools = ToolRegistry.create(settingsDir.toPath(), ConfigFiles.getProgramStore(), Collections.emptySet());
    tools.setToolScope(ToolScope.create(getAppDirectory()));
    // the platform's default tools join the user's, unless the user deleted them
    tools.refreshTools(Gui::getAppDirectory);
    final ApplicationContext context = new ApplicationContext(delegate.getContext().getSession(), configuration, notifications, tools);
    final BackgroundTaskManager backgroundTasks = new BackgroundTaskManager(new BackgroundExecutor());
    return new MainContext(context, configuration, manager, local -> {
      final ProjectWindow window = new ProjectWindow(manager, context, backgroundTasks);
      context.setMainWindow(window);
      return window;
    });
  }

  /**
   * The directory the program's jar lies in, or null when it runs from classes.
   */
  @Nullable
  private static File getAppDirectory() {
    final File location = new File(Gui.class.getProtectionDomain().getCodeSource().getLocation().getPath());
    return location.isFile() ? location.getParentFile() : null;
  }

  /**
   * Writes the configuration, with the windows' layouts, once the windows are closed.
   */
  private static final class AppExitHost extends ExitHost {
    private final AbstractAppDelegate delegate;
    private final LayoutStore layouts;

    AppExitHost(@NotNull final AbstractAppDelegate delegate, @NotNull final LayoutStore layouts) {
      super(AbstractAppDelegate.APP_NAME);
      this.delegate = delegate;
      this.layouts = layouts;
    }

    @Override
    public void onWindowsClosed() {
      delegate.getConfiguration().setValue("windows", layouts.toMap());
      delegate.saveConfiguration();
    }

    @Override
    public void attachMenuBar(@NotNull final Menu menuBar, final FrameManager manager) {
      MenuBuilder.addItem(ExitAction.create(manager, "Quit " + AbstractAppDelegate.APP_NAME, "Quits " + AbstractAppDelegate.APP_NAME + "."), menuBar);
    }

    @Override
    public void onClosing(final FrameManager manager) {
      // the user chose to exit although tools run: they end with the program
      ToolLauncher.stopAll();
    }
  }
}
