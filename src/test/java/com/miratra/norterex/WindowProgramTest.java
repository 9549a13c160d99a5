/*
 * Drives the real window program end to end: `run` queues a scenario with `UiThread.asyncExec`,
 * then starts `AppDelegate`, whose event loop runs the scenario on the main `ProjectWindow` and
 * returns only when the loop ends. Settings go to a fresh temporary directory, so saved layout and
 * repositories can be read back from `norterex.yml` after the loop has finished. Exit calls open
 * modal dialogs that block in a nested loop, so each scenario first schedules `press` with
 * `timerExec` to click the chosen dialog button from inside that loop. Menus are filled by their
 * Show listeners, so `show` fires that event before `findItem` or `texts` reads items.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.jgit.api.Git;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import norterex.AppPaths;
import norterex.ConfigDocument;
import norterex.ConfigFiles;
import norterex.ExitLevel;
import norterex.FrameManager;
import norterex.HostedRepositoryEntry;
import norterex.HostingFilter;
import norterex.MenuContext;
import norterex.MenuFactory;
import norterex.RepositoryEntry;
import norterex.Selection;
import norterex.Session;
import norterex.StartupContext;
import norterex.Tool;
import norterex.ToolWindow;
import norterex.UiThread;

/**
 * Runs the window program through AppDelegate under Xvfb, with each scenario run on its event loop.
 */
@Timeout(120)
class WindowProgramTest {
  /**
   * A new directory for each test; it is handed to `AppPaths`, so the program writes
   * `norterex.yml` here and the test can load it once `run` returns.
   */
  @TempDir
  File settings;

  @Test
  void mainWindowOpensAndClosingItEndsTheEventLoopWithTheLayoutSaved() throws Exception {
    // The scenario must end the event loop itself, here by closing the last window; otherwise
    // `run` never returns and the class timeout fails the test.
    run(window -> {
      assertTrue(window.getShell().isVisible());
      assertEquals("NorteRex", window.getTitle());
      close(window);
    });

    // The layout is checked only after `run` returned, since the saved file is read after the loop
    // ended.
    final ConfigDocument config = ConfigFiles.load(new File(settings, "norterex.yml").toPath());
    assertNotNull(config.getSection("windows").getSection("project"));
  }

  @Test
  void exitAsksWhileAWindowHasUnsavedChangesAndCancelKeepsItRunning() {
    // A one-element array, because the exit callbacks are lambdas and cannot assign a local
    // variable.
    final boolean[] exited = {false};
    run(window -> {
      final FrameManager manager = window.getManager();
      // A minimal second window whose only purpose is to report `UNSAVED_CHANGES`, so `exit` has
      // to ask before going on.
      final ToolWindow changed = new ToolWindow(manager, null) {
        @Override
        protected Control createContent(final Composite parent) {
          return new Label(parent, SWT.NONE);
        }

        @Override
        protected Control createFooter(final Shell shell) {
          return null;
        }

        @Override
        protected ExitLevel getExitLevel() {
          return ExitLevel.UNSAVED_CHANGES;
        }
      };
      changed.open();

      // `exit` blocks in its dialog; the timer fires 300 ms later inside that dialog's loop and
      // clicks Cancel, and `press` throws if no shell shows the button yet.
      Display.getCurrent().timerExec(300, () -> press("Cancel"));
      assertFalse(manager.exit(() -> exited[0] = true));
      assertFalse(exited[0]);
      // Cancel keeps both the main window and the changed one open, so the manager still holds 2
      // frames.
      assertEquals(2, manager.getFrames().size());

      // The text is compared exactly as set on the button, where `&&` stands for one literal
      // ampersand.
      Display.getCurrent().timerExec(300, () -> press("Discard Changes && Exit"));
      assertTrue(manager.exit(() -> exited[0] = true));
    });
    assertTrue(exited[0]);
  }

  @Test
  void exitAsksWhileAToolRunsAndForceExitStopsIt() throws Exception {
    final File repository = new File(settings, "repo");
    // An empty git repository on disk, so there is something to open and select as the target of
    // the tools.
    Git.init().setDirectory(repository).call().close();
    final boolean[] exited = {false};
    run(window -> {
      window.getOpenActions().open(repository);
      window.getRepositoriesView().getControl().select(0);
      // Both tools run `sleep` and are waited for; Short ends after 1 second, while Slow lasts
      // long enough to still be running when exit is asked.
      window.getContext().getToolRegistry().updateTools(List.of(Tool.create(null, "Short", "sleep", "1").setWaitForExit(true),
          Tool.create(null, "Slow", "sleep", "60").setWaitForExit(true)));
      final Menu tools = show(findItem(show(findItem(window.getShell().getMenuBar(), "&Tools").getMenu()), "Tools").getMenu());
      findItem(tools, "Short").notifyListeners(SWT.Selection, new Event());
      // While Short's process is alive the window reports `PROCESSES`.
      assertEquals(ExitLevel.PROCESSES, window.getExitLevel());
      // its output window shows once it ended; the user closes it
      final long end = System.currentTimeMillis() + 30_000;
      // Busy-dispatches events for up to 30 seconds until a shell titled with Short appears, which
      // only happens after the process ended.
      while (Arrays.stream(Display.getCurrent().getShells()).noneMatch(shell -> shell.getText().startsWith("Short")) && System.currentTimeMillis() < end) {
        Display.getCurrent().readAndDispatch();
      }
      assertEquals(ExitLevel.NONE, window.getExitLevel());
      Arrays.stream(Display.getCurrent().getShells()).filter(shell -> shell.getText().startsWith("Short")).forEach(Shell::close);

      findItem(tools, "Slow").notifyListeners(SWT.Selection, new Event());
      // Short has ended by now, since the exit level went back to `NONE`, so the first child whose
      // command ends in `sleep` is Slow's process.
      final ProcessHandle slow = ProcessHandle.current().children().filter(child -> child.info().command().orElse("").endsWith("sleep")).findFirst().orElseThrow();
      Display.getCurrent().timerExec(300, () -> press("Cancel"));
      assertFalse(window.getManager().exit(() -> exited[0] = true));
      // Cancel leaves the running tool untouched.
      assertTrue(slow.isAlive());

      Display.getCurrent().timerExec(300, () -> press("Force Exit"));
      assertTrue(window.getManager().exit(() -> exited[0] = true));
      // Force Exit must end the process; `join` fails the test if it is still alive after 10
      // seconds.
      slow.onExit().orTimeout(10, TimeUnit.SECONDS).join();
    });
    assertTrue(exited[0]);
  }

  @Test
  void toolsMenuHoldsTheActionsAndTheConfiguredToolsAndOpenAddsARepository() throws Exception {
    final File repository = new File(settings, "repo");
    Git.init().setDirectory(repository).call().close();
    run(window -> {
      final Menu tools = show(findItem(window.getShell().getMenuBar(), "&Tools").getMenu());
      final List<String> texts = texts(tools);
      // A prefix match, so items whose text carries more after the label still count.
      for (String action : List.of("Open...", "Show Branches", "Show Remotes", "Settings...", "Tools", "Windows")) {
        assertTrue(texts.stream().anyMatch(text -> text.startsWith(action)), action + " in " + texts);
      }
      final List<String> toolTexts = texts(show(findItem(tools, "Tools").getMenu()));
      // Checked although this test configures no tools itself.
      assertTrue(toolTexts.contains("Git Version"), toolTexts.toString());

      window.getOpenActions().open(repository);
      // Opening the repository adds exactly one row to the repositories view.
      assertEquals(1, window.getRepositoriesView().getControl().getItemCount());
      close(window);
    });
    // The opened path must be in the saved `repositories` value after the window closed.
    assertTrue(ConfigFiles.load(new File(settings, "norterex.yml").toPath()).getValue("repositories").toString().contains(repository.getPath()));
  }

  @Test
  void hostingFilterFollowsALocalOnlyOrHostedOnlySelection() {
    run(window -> {
      // Built directly so selections can be fed to `onSelectionChanged` without going through the
      // menu.
      final ToolsMenuProvider provider = new ToolsMenuProvider(window, new MenuFactory(), new MenuContext(window.getShell()));
      final HostingFilter filter = window.getContext().getViewSettings().getHostingFilter();
      final RepositoryEntry local = new RepositoryEntry(settings);
      final HostedRepositoryEntry hosted = new HostedRepositoryEntry("hosted", "file:///hosted.git");

      provider.onSelectionChanged(new Selection(List.of(local)));
      assertFalse(filter.isShowHosted());
      // A mix of local and hosted entries keeps hosted hidden, just like local alone.
      provider.onSelectionChanged(new Selection(List.of(local, hosted)));
      assertFalse(filter.isShowHosted());
      provider.onSelectionChanged(new Selection(List.of(hosted)));
      assertTrue(filter.isShowHosted());
      // The local entry points at a directory that was never created; with it next to a hosted
      // entry the filter still shows hosted, so such an entry does not count as local here.
      provider.onSelectionChanged(new Selection(List.of(new RepositoryEntry(new File(settings, "gone")), hosted)));
      assertTrue(filter.isShowHosted());
      close(window);
    });
  }

  /**
   * Starts the window program as Main does and runs the scenario on its main window once it is
   * open; returns when the event loop ends.
   */
  private void run(final Consumer<ProjectWindow> scenario) {
    // Queued before the loop exists; it runs on the first dispatch, by which point `mainWindow`
    // must find the main window's shell.
    UiThread.asyncExec(() -> scenario.accept(mainWindow()));
    new AppDelegate(new StartupContext(new Session(new AppPaths(settings)), null)).run();
  }

  private static ProjectWindow mainWindow() {
    for (Shell shell : Display.getCurrent().getShells()) {
      // The window object is looked up through the data stored on its shell under this key.
      if (shell.getData("norterex.window") instanceof ProjectWindow) {
        return (ProjectWindow) shell.getData("norterex.window");
      }
    }
    throw new AssertionError("no main window");
  }

  /**
   * Closes the last window; the program would end the process here, which the test can't allow.
   */
  private static void close(final ProjectWindow window) {
    // Without this the manager would end the process once its last frame closed.
    window.getManager().setExitWhenEmpty(false);
    window.close();
  }

  private static Menu show(final Menu menu) {
    // Notifying the Show event runs the menu's listeners, which fill it, without displaying
    // anything.
    menu.notifyListeners(SWT.Show, new Event());
    return menu;
  }

  private static MenuItem findItem(final Menu menu, final String text) {
    for (MenuItem item : menu.getItems()) {
      if (item.getText().equals(text)) {
        return item;
      }
    }
    throw new AssertionError(text + " not in " + texts(menu));
  }

  private static List<String> texts(final Menu menu) {
    final List<String> texts = new ArrayList<>();
    for (MenuItem item : menu.getItems()) {
      texts.add(item.getText());
    }
    return texts;
  }

  /**
   * Clicks the button with the text in whichever shell shows it.
   */
  private static void press(final String text) {
    // Every shell is searched, dialogs included, and the first button found wins.
    for (Shell shell : Display.getCurrent().getShells()) {
      final Button button = findButton(shell, text);
      if (button != null) {
        button.notifyListeners(SWT.Selection, new Event());
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  private static Button findButton(final Composite parent, final String text) {
    for (Control child : parent.getChildren()) {
      if (child instanceof Button && ((Button) child).getText().equals(text)) {
        return (Button) child;
      }
      // Depth-first descent into nested composites, so buttons inside button bars are found too.
      if (child instanceof Composite) {
        final Button found = findButton((Composite) child, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
