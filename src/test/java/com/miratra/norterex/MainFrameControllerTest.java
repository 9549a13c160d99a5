/*
 * Starts the window program on the SWT display of the test thread, either through AppDelegate with
 * one argument or through Main with options, and runs each scenario as a task on the program's
 * event loop. Each test first writes norterex.yml into the settings directory. Scenarios find
 * windows through the object kept under the shell data key "norterex.window", drive them by firing
 * selection events at buttons, and end by closing their windows with exit-when-empty off, after
 * which the program returns. A scenario's failure is kept and rethrown as AssertionError once the
 * program has returned. Some tests build a MainFrameController of their own on the main window's
 * context, and one checks Evaluation with fixed clocks.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import norterex.AbstractAppDelegate;
import norterex.AppWindow;
import norterex.BlameWindow;
import norterex.DeepGitWindow;
import norterex.Dialog;
import norterex.FileLogBase;
import norterex.FileLogWindow;
import norterex.HgBlameWindow;
import norterex.ProgressMonitor;
import norterex.RepoPath;
import norterex.RepoPaths;
import norterex.UiThread;
import norterex.WindowOpenSink;
import norterex.WindowTarget;
import norterex.AppPaths;
import norterex.ConfigDocument;
import norterex.ConfigFiles;
import norterex.ConfigSection;
import norterex.Evaluation;
import norterex.LogFrame;
import norterex.MainFrame;
import norterex.MainFrameController;
import norterex.Notification;
import norterex.Pair;
import norterex.RepositoryEntry;
import norterex.Session;
import norterex.StartupContext;
import norterex.ToolWindow;

/**
 * Runs the window program through AppDelegate under Xvfb with a command-line argument and checks
 * the windows MainFrameController opens; then its rules on a controller of its own.
 */
@Timeout(120)
class MainFrameControllerTest {
  @TempDir
  File dir;
  /**
   * Read by run and writeConfig; it starts as the temporary directory, and one test points it at a
   * second directory partway through.
   */
  private File settings;

  @BeforeEach
  void useTheTemporaryDirectoryForTheSettings() {
    settings = dir;
  }

  @Test
  void aPathArgumentOpensTheRepositoryInTheMainWindow() throws Exception {
    final File repo = init(new File(dir, "repo"));
    // Names the git executable, since with neither git nor hg configured the first open only asks
    // for the executables.
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    // The argument is a path below the repository that need not exist; the repository that
    // contains it is what opens.
    run(new File(repo, "sub/file.txt").getPath(), () -> {
      // Keeps the event loop running until the main window exists and shows a repository.
      final ProjectWindow window = await(() -> mainWindow() != null && !mainWindow().getRepositories().isEmpty(), MainFrameControllerTest::mainWindow);
      assertEquals(List.of(new RepositoryEntry(repo)), window.getRepositories());
      assertEquals(repo.getName(), ((RepositoryEntry) window.getRepositoriesView().getSelection().getItems().get(0)).getName());
      close(window);
    });
    // Read after the program has returned: the opened repository's path has been stored in the
    // settings file's "repositories" value.
    assertTrue(ConfigFiles.load(new File(dir, "norterex.yml").toPath()).getValue("repositories").toString().contains(repo.getPath()));
  }

  @Test
  void aCloneUrlOfALocalBareRepositoryClonesIt() throws Exception {
    final File bare = new File(dir, "bare.git");
    Git.cloneRepository().setURI(init(new File(dir, "origin")).toURI().toString()).setBare(true).setDirectory(bare).call().close();
    final File clone = new File(dir, "clone");
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    // The prefix before the file URL is stripped, and the rest is cloned from the bare repository.
    run("norterex://cloneRepo/file://" + bare.getPath(), () -> {
      final Shell dialog = await(() -> shell("Clone") != null, () -> shell("Clone"));
      // The Clone dialog's first text field takes the target directory.
      findText(dialog).setText(clone.getPath());
      press(dialog, "Clone");
      final ProjectWindow window = await(() -> !mainWindow().getRepositories().isEmpty(), MainFrameControllerTest::mainWindow);
      assertEquals(List.of(new RepositoryEntry(clone)), window.getRepositories());
      // README was committed by init in the origin, so its presence shows the clone checked out
      // files.
      assertTrue(new File(clone, "README").isFile());
      close(window);
    });
  }

  @Test
  void withoutArgumentTheStartupRepositoriesReopenElseTheChooserShows() throws Exception {
    final File repo = init(new File(dir, "repo"));
    // The repository is listed to reopen at start-up and no argument is given.
    writeConfig(Map.of(), List.of(repo.getPath()));
    run(null, () -> {
      final ProjectWindow window = mainWindow();
      assertEquals(List.of(new RepositoryEntry(repo)), window.getRepositories());
      // With a start-up repository, the chooser titled "Repositories" is not shown.
      assertNull(shell("Repositories"));
      close(window);
    });

    // another settings directory: the program keeps the configuration it read
    settings = new File(dir, "second");
    writeConfig(Map.of(), List.of());
    run(null, () -> {
      // With an empty start-up list the chooser appears; it is closed with its Close button before
      // the empty main window is closed.
      final Shell chooser = await(() -> shell("Repositories") != null, () -> shell("Repositories"));
      press(chooser, "Close");
      close(mainWindow());
    });
  }

  @Test
  void openingPostsTheLockedIndexNoticeAndTheEvaluationReminder() throws Exception {
    final File repo = init(new File(dir, "repo"));
    // git treats an existing .git/index.lock as a locked index.
    Files.createFile(new File(repo, ".git/index.lock").toPath());
    final ConfigDocument config = writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    config.setValue("repositories", List.of(repo.getPath()));
    // The repositories list is added to the document writeConfig returned and saved again over the
    // same file.
    ConfigFiles.save(config, new File(dir, "norterex.yml").toPath());
    run(repo.getPath(), () -> {
      final ProjectWindow window = await(() -> mainWindow() != null, MainFrameControllerTest::mainWindow);
      final List<String> notices = new ArrayList<>();
      // Reads the notices posted so far through a channel created for the test.
      for (Notification notice : window.getContext().getNotifications().createChannel("test").getNotifications()) {
        notices.add(notice.getText());
      }
      assertTrue(notices.contains("Repository '" + repo + "' has a locked index."), notices.toString());
      // Only the start of the reminder is checked, since the end of the text depends on when the
      // test runs.
      assertTrue(notices.stream().anyMatch(text -> text.startsWith("You can freely evaluate NorteRex until ")), notices.toString());
      close(window);
    });
  }

  @Test
  void withoutGitOrHgTheFirstOpenOnlyAsksForTheExecutables() throws Exception {
    final File repo = init(new File(dir, "repo"));
    // No gitExecutable or hgExecutable preference is written.
    writeConfig(Map.of(), null);
    run(repo.getPath(), () -> {
      final Shell question = await(() -> shell("No DVCS Configured") != null, () -> shell("No DVCS Configured"));
      // While the question is open, no repository has been added to the main window.
      assertTrue(mainWindow().getRepositories().isEmpty());
      press(question, "Not Now");
      close(mainWindow());
    });
  }

  @Test
  void rulesParseTheOpenRequestsAndReuseFrames() throws Exception {
    final File repo = init(new File(dir, "repo"));
    final File other = init(new File(dir, "other"));
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    run(null, () -> {
      final ProjectWindow window = mainWindow();
      // a controller of its own, whose new frames are log windows
      final MainContext[] context = new MainContext[1];
      // The frame factory reads context[0] only when it is called, so the one-element array lets
      // the lambda refer to the context being built; each new frame this controller creates is a
      // LogFrame.
      context[0] = new MainContext(window.getContext(), AbstractAppDelegate.getCurrent().getConfiguration(), window.getManager(),
                                   local -> new LogFrame(context[0].getGitContext()));
      final MainFrameController controller = new MainFrameController(context[0], window.getManager());

      // parseOpenRequest returns the repository entry and the clone URL. A plain git URL is a
      // clone URL, and the cloneRepo form strips its prefix.
      assertEquals(new Pair<>(null, "git://host/r.git"), parse(controller, "git://host/r.git"));
      assertEquals(new Pair<>(null, "https://host/r.git"), parse(controller, "norterex://cloneRepo/https://host/r.git"));
      // The openRepo form with a remote URL yields neither a repository nor a URL.
      assertEquals(new Pair<>(null, null), parse(controller, "norterex://openRepo/https://host/r.git"));
      // The query form takes the URL from its cloneUrl parameter.
      assertEquals(new Pair<>(null, "https://host/r.git"), parse(controller, "sourcetree://cloneRepo?x=1&cloneUrl=https://host/r.git"));
      assertEquals(new Pair<>(null, "https://host/r"), parse(controller, "github-mac://openRepo/https://host/r"));
      assertEquals(new Pair<>(null, "https://host/r"), parse(controller, "github-windows://openRepo/https://host/r"));
      // A path below a repository, existing or not, yields that repository's entry and no URL.
      assertEquals(new Pair<>(new RepositoryEntry(repo), null), parse(controller, new File(repo, "a/b").getPath()));
      assertTrue(MainFrameController.isKnownUrl("sourcetree://cloneRepo"));
      // A plain file path is not a known URL.
      assertFalse(MainFrameController.isKnownUrl(repo.getPath()));

      // the main window shows no repository: it takes the first one
      final MainFrame first = controller.openRepository(new RepositoryEntry(repo), null, true, true);
      assertSame(window, first);
      // a repository shown already is not opened again
      assertSame(window, controller.openRepository(new RepositoryEntry(repo), null, true, true));
      // no window is empty any more: a new one is created
      final MainFrame second = controller.openRepository(new RepositoryEntry(other), null, true, true);
      // The repository not yet shown goes to a new frame, built by the factory given above.
      assertTrue(second instanceof LogFrame);
      assertEquals(List.of(new RepositoryEntry(other)), List.copyOf(second.getRepositories()));
      // The manager now holds two frames: the main window and the new LogFrame.
      assertEquals(2, window.getManager().getFrames().size());
      ((LogFrame) second).close();
      close(window);
    });
  }

  @Test
  void fileWindowsOpenBlameAtALineAndLogsAndAreReused() throws Exception {
    final File repo = init(new File(dir, "repo"));
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    run(null, () -> {
      final ProjectWindow window = mainWindow();
      final MainContext context = new MainContext(window.getContext(), AbstractAppDelegate.getCurrent().getConfiguration(), window.getManager(),
                                                  local -> window);
      final MainFrameController controller = new MainFrameController(context, window.getManager());
      final WindowTarget target = window::getOwnerWindow;
      // runs the opening work at once, without a progress dialog
      final WindowOpenSink sink = task -> {
        final Dialog.Outcome outcome = task.run(ProgressMonitor.NONE, window.getOwnerWindow());
        if (outcome != null) {
          outcome.show(window.getOwnerWindow());
        }
      };
      final File readme = new File(repo, "README");

      controller.openBlameByPath(readme.getPath() + ":1", sink, target);
      final BlameWindow blame = (BlameWindow) windows(BlameWindow.class).get(0);
      assertTrue(blame.getLines().get(0).endsWith(") readme"), blame.getLines().toString());
      controller.openDetails(blame.getPath(), null, sink, target);
      // Opening details for the file already shown reuses the blame window instead of opening a
      // second one.
      assertEquals(1, windows(BlameWindow.class).size());

      controller.openFileLog(RepoPaths.create(repo, RepoPath.fromRelative("README")), FileLogBase.DEFAULT, sink, target);
      controller.openFileLog(RepoPaths.create(repo, RepoPath.fromRelative("README")), FileLogBase.DEFAULT, sink, target);
      final List<AppWindow> logs = windows(FileLogWindow.class);
      // Opening the same file log twice leaves one window, whose first line ends with the commit
      // message "first".
      assertEquals(1, logs.size());
      assertTrue(((FileLogWindow) logs.get(0)).getLines().get(0).endsWith("first"), ((FileLogWindow) logs.get(0)).getLines().toString());

      controller.openDeepGitByPath(readme.getPath(), sink, target);
      assertTrue(((DeepGitWindow) windows(DeepGitWindow.class).get(0)).getLines().get(0).endsWith("README | readme"));
      // Closes every file window except the main window before the main window itself is closed.
      for (AppWindow file : context.getWindowRegistry().getWindowList().getWindows()) {
        if (file != window) {
          ((ToolWindow) file).close();
        }
      }
      close(window);
    });
  }

  @Test
  void mainsBlameOptionOpensTheFileAtItsLineOrSaysItIsNotInARepository() throws Exception {
    final File repo = init(new File(dir, "repo"));
    Files.createDirectories(new File(repo, "sub").toPath());
    Files.writeString(new File(repo, "sub/file.txt").toPath(), "one\ntwo\nthree\nfour\n");
    try (Git git = Git.open(repo)) {
      git.add().addFilepattern("sub/file.txt").call();
      git.commit().setMessage("second").setAuthor("a", "a@example.com").setCommitter("a", "a@example.com").call();
    }
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    // a relative file resolves against the working directory
    runMain(repo, () -> {
      // Waits until a blame window exists and its text has a selection, which stays empty until
      // the file has opened.
      final BlameWindow blame = await(() -> !windows(BlameWindow.class).isEmpty() && selection(windows(BlameWindow.class).get(0)).length() > 0,
                                      () -> (BlameWindow) windows(BlameWindow.class).get(0));
      assertTrue(selection(blame).endsWith(" 3) three"), selection(blame));
      assertTrue(blame.getShell().isVisible());
      // The blame option opens only the file window, not a main window.
      assertNull(mainWindow());
      // The blame window is the program's only window, so exit-when-empty is turned off before it
      // is closed.
      blame.getManager().setExitWhenEmpty(false);
      blame.close();
    }, "--blame", "sub/file.txt:3");

    final File outside = new File(dir, "outside.txt");
    Files.writeString(outside.toPath(), "x\n");
    // A file outside any repository gets a message titled "Open" instead of a window.
    final List<String> texts = runMainAnswering("Open", dir, "--blame", outside.getPath() + ":3");
    assertTrue(texts.contains(outside.getPath() + " is not located in a repository."), texts.toString());
  }

  @Test
  void mainsBlameOptionSaysWhyADirectoryOrAFileGitDoesNotKnowIsNotBlamed() throws Exception {
    final File repo = init(new File(dir, "repo"));
    Files.createDirectories(new File(repo, "sub").toPath());
    writeConfig(Map.of("gitExecutable", "/usr/bin/git"), null);
    // A directory gets a message, titled with the program's name, that ends with " is a
    // directory.".
    final List<String> directory = runMainAnswering("NorteRex", repo, "--blame", "sub");
    assertTrue(directory.stream().anyMatch(text -> text.endsWith(" is a directory.")), directory.toString());
    // A path git does not know gets a message containing "no such path".
    final List<String> unknown = runMainAnswering("NorteRex", repo, "--blame", "missing.txt:2");
    assertTrue(unknown.stream().anyMatch(text -> text.contains("no such path")), unknown.toString());
  }

  @Test
  void mercurialRepositoriesOpenAndTheirFilesAreBlamedAndLoggedThroughHg() throws Exception {
    // The test is skipped when hg is not installed at that path.
    assumeTrue(new File("/usr/bin/hg").canExecute(), "hg is not installed");
    final File repo = new File(dir, "hgrepo");
    // hg init and commit run synchronously; their exit codes are not checked.
    new ProcessBuilder("/usr/bin/hg", "init", repo.getPath()).inheritIO().start().waitFor();
    Files.writeString(new File(repo, "a.txt").toPath(), "one\ntwo\n");
    new ProcessBuilder("/usr/bin/hg", "--repository", repo.getPath(), "commit", "--addremove", "--user", "u", "--message", "hg first")
        .inheritIO().start().waitFor();
    writeConfig(Map.of("hgExecutable", "/usr/bin/hg"), null);
    run(null, () -> {
      final ProjectWindow window = mainWindow();
      // Opening the hg repository adds one item to the repositories view.
      window.getOpenActions().open(repo);
      assertEquals(1, window.getRepositoriesView().getControl().getItemCount());
      final MainContext context = new MainContext(window.getContext(), AbstractAppDelegate.getCurrent().getConfiguration(), window.getManager(),
                                                  local -> window);
      final MainFrameController controller = new MainFrameController(context, window.getManager());
      final WindowOpenSink sink = task -> task.run(ProgressMonitor.NONE, window.getOwnerWindow()).show(window.getOwnerWindow());
      controller.openBlameByPath(new File(repo, "a.txt").getPath() + ":2", sink, window::getOwnerWindow);
      // replaceAll drops the 12-hex-digit changeset id and its colon, so only the user and line
      // text are compared.
      assertEquals(List.of("u one", "u two"), ((HgBlameWindow) windows(HgBlameWindow.class).get(0)).getLines().stream()
          .map(line -> line.replaceAll(" [0-9a-f]{12}:", "")).toList());
      // Opening the file at HEAD opens a second HgBlameWindow with the same lines.
      controller.openFileRevision(new File(repo, "a.txt"), "HEAD", sink, window::getOwnerWindow);
      assertEquals(List.of("u one", "u two"), ((HgBlameWindow) windows(HgBlameWindow.class).get(1)).getLines().stream()
          .map(line -> line.replaceAll(" [0-9a-f]{12}:", "")).toList());
      controller.openFileLog(RepoPaths.create(repo, RepoPath.fromRelative("a.txt")), FileLogBase.DEFAULT, sink, window::getOwnerWindow);
      // The hg file log's first line ends with the user and the commit message.
      assertTrue(((FileLogWindow) windows(FileLogWindow.class).get(0)).getLines().get(0).endsWith("u  hg first"));
      for (AppWindow file : context.getWindowRegistry().getWindowList().getWindows()) {
        if (file != window) {
          ((ToolWindow) file).close();
        }
      }
      close(window);
    });
  }

  @Test
  void idleWindowsPackTheRepositoriesThatGitGcAutoWouldPack() throws Exception {
    final File small = init(new File(dir, "small"));
    // two loose objects in objects/17 are over gc.auto 1, as git gc --auto counts them
    final File loose = init(new File(dir, "loose"));
    try (Git git = Git.open(loose)) {
      final StoredConfig config = git.getRepository().getConfig();
      // With gc.auto at 1, more than one loose object counted makes the repository due for
      // packing.
      config.setInt("gc", null, "auto", 1);
      config.save();
      int in17 = 0;
      // idFor only computes a blob id, so i counts up from 0 and only contents whose id starts
      // with "17" are written, until two are found.
      for (int i = 0; in17 < 2; i++) {
        final byte[] content = ("file " + i + "\n").getBytes(StandardCharsets.UTF_8);
        if (new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, content).name().startsWith("17")) {
          Files.write(new File(loose, "file" + i).toPath(), content);
          in17++;
        }
      }
      git.add().addFilepattern(".").call();
      git.commit().setMessage("loose").setAuthor("a", "a@example.com").setCommitter("a", "a@example.com").call();
    }
    // Only the small repository opens at start-up; the loose one is opened later in the scenario.
    writeConfig(Map.of(), List.of(small.getPath()));
    // Shortens the idle delay so background tasks start soon; finally clears the property.
    System.setProperty("backgroundTasks.idleDelay", "1");
    try {
      run(null, () -> {
        final ProjectWindow window = mainWindow();
        final AtomicBoolean checked = new AtomicBoolean();
        // Sets the flag once the background tasks have run, which the first await waits for.
        window.getBackgroundTasks().addTasksExecutedListener(() -> checked.set(true));
        final Shell elsewhere = new Shell(Display.getCurrent());
        // A second shell is opened and forced active, so the main window is not the active one
        // while the test waits.
        elsewhere.open();
        elsewhere.forceActive();
        // the small repository's check comes first: a gc of it would be queued before the other's
        await(checked::get, () -> null);
        window.getOpenActions().open(loose);
        // Waits until the loose repository has at least one pack and no loose objects left.
        await(() -> packs(loose) > 0 && looseObjects(loose) == 0, () -> null);
        assertEquals(0, packs(small));
        // The small repository keeps its three loose objects from init's single commit: the README
        // blob, its tree and the commit.
        assertEquals(3, looseObjects(small));
        elsewhere.dispose();
        close(window);
      });
    } finally {
      System.clearProperty("backgroundTasks.idleDelay");
    }
  }

  private static int packs(final File repository) {
    // Counts the .pack files in the repository's pack directory.
    return new File(repository, ".git/objects/pack").list((parent, name) -> name.endsWith(".pack")).length;
  }

  private static int looseObjects(final File repository) {
    int count = 0;
    // Only the two-hex-digit fan-out directories hold loose objects; pack and info are skipped by
    // the name filter.
    for (File objects : new File(repository, ".git/objects").listFiles((parent, name) -> name.matches("[0-9a-f]{2}"))) {
      // null once the gc removed the directory
      final String[] files = objects.list();
      count += files == null ? 0 : files.length;
    }
    return count;
  }

  @Test
  void theEvaluationReminderIsDueOncePerDay() {
    final ConfigSection section = ConfigDocument.create();
    final Instant now = Instant.parse("2024-05-01T10:00:00Z");
    final Evaluation evaluation = new Evaluation(section, Clock.fixed(now, ZoneOffset.UTC));
    // A new section has no reminder noted, so the reminder is due at first.
    assertTrue(evaluation.isReminderDue());
    evaluation.markReminded();
    assertFalse(evaluation.isReminderDue());
    // The end date lies 29 days after the fixed clock's day.
    assertEquals("2024-05-30", evaluation.getEndDate().toString());
    // Shares the section with a clock 86400 s later: the reminder is due again, and the end date
    // stays where it was.
    final Evaluation nextDay = new Evaluation(section, Clock.fixed(now.plusSeconds(86400), ZoneOffset.UTC));
    assertTrue(nextDay.isReminderDue());
    assertEquals("2024-05-30", nextDay.getEndDate().toString());
  }

  @SuppressWarnings("unchecked")
  private static Pair<RepositoryEntry, String> parse(final MainFrameController controller, final String path) {
    try {
      // parseOpenRequest is private, so it is reached by reflection; an exception it throws
      // arrives wrapped in InvocationTargetException and also becomes an AssertionError.
      final Method parse = MainFrameController.class.getDeclaredMethod("parseOpenRequest", String.class);
      parse.setAccessible(true);
      return (Pair<RepositoryEntry, String>) parse.invoke(controller, path);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static File init(final File repo) throws Exception {
    // Each repository gets README with "readme\n" in a commit "first", which the blame and
    // file-log tests expect.
    try (Git git = Git.init().setDirectory(repo).call()) {
      Files.writeString(new File(repo, "README").toPath(), "readme\n");
      git.add().addFilepattern("README").call();
      git.commit().setMessage("first").setAuthor("a", "a@example.com").setCommitter("a", "a@example.com").call();
    }
    return repo;
  }

  /**
   * @param openAtStartup the repositories to reopen at start-up, null for none noted
   */
  private ConfigDocument writeConfig(final Map<String, String> preferences, final List<String> openAtStartup) throws Exception {
    // Creates the settings directory, which for the second directory does not exist yet.
    settings.mkdirs();
    final ConfigDocument config = ConfigDocument.create();
    final ConfigSection section = config.getOrCreateSection("preferences");
    preferences.forEach(section::setValue);
    // repositoryList.openAtStartup is written only when a list is given; an empty list is still
    // written.
    if (openAtStartup != null) {
      config.getOrCreateSection("repositoryList").setValue("openAtStartup", openAtStartup);
    }
    ConfigFiles.save(config, new File(settings, "norterex.yml").toPath());
    return config;
  }

  /**
   * Starts the window program with the argument as Main does and runs the scenario on its event
   * loop once it runs; returns when the event loop ends.
   */
  private void run(final String argument, final Runnable scenario) {
    // The Session uses AppPaths on the current settings directory, so a changed settings field
    // gives a fresh configuration.
    runProgram(scenario, () -> new AppDelegate(new StartupContext(new Session(new AppPaths(settings)), argument)).run());
  }

  private void runProgram(final Runnable scenario, final Runnable program) {
    // A one-element array, so the task running on the event loop can hand its failure back to this
    // method.
    final Throwable[] failure = new Throwable[1];
    // Queued before program.run starts the event loop, so the scenario first runs from inside that
    // loop.
    UiThread.asyncExec(() -> {
      try {
        scenario.run();
      } catch (Throwable e) {
        // Kept first, then every tool window is closed with exit-when-empty off, so the program
        // still returns and the failure can be rethrown.
        failure[0] = e;
        // the program would end the process with its last window
        for (Shell shell : Display.getCurrent().getShells()) {
          if (shell.getData("norterex.window") instanceof ToolWindow) {
            final ToolWindow window = (ToolWindow) shell.getData("norterex.window");
            window.getManager().setExitWhenEmpty(false);
            window.close();
          }
        }
      }
    });
    program.run();
    if (failure[0] != null) {
      // Rethrown after program.run has returned, so the failure ends the test only after the
      // program has stopped.
      throw new AssertionError(failure[0]);
    }
  }

  /**
   * Runs Main with the arguments, the settings directory and the working directory, and the
   * scenario on the window program's event loop; returns when the event loop ends.
   */
  private void runMain(final File workingDir, final Runnable scenario, final String... args) {
    final String userDir = System.getProperty("user.dir");
    // Both properties are set before Main runs and restored in finally even if the program fails.
    System.setProperty("norterex.settingsDir", settings.getPath());
    System.setProperty("user.dir", workingDir.getPath());
    try {
      runProgram(scenario, () -> {
        try {
          Main.main(args);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      });
    } finally {
      System.setProperty("user.dir", userDir);
      System.clearProperty("norterex.settingsDir");
    }
  }

  /**
   * Runs Main as {@link #runMain} where no window opens: the program ends once the message with
   * the title is answered, which a timer does, as the message runs an event loop of its own.
   *
   * @return the message's texts
   */
  private List<String> runMainAnswering(final String title, final File workingDir, final String... args) {
    final List<String> texts = new ArrayList<>();
    // The message must appear within 30 s of the scenario's first run.
    final long end = System.currentTimeMillis() + 30_000;
    runMain(workingDir, new Runnable() {
      @Override
      public void run() {
        // An anonymous class rather than a lambda, so "this" is the Runnable itself and can be
        // scheduled again.
        final Shell message = shell(title);
        if (message == null) {
          assertTrue(System.currentTimeMillis() < end, "no message");
          // The message is not shown yet: checks again in 50 ms.
          Display.getCurrent().timerExec(50, this);
          return;
        }
        // Collects every label's text before OK closes the message.
        forEach(message, control -> {
          if (control instanceof Label) {
            texts.add(((Label) control).getText());
          }
        });
        press(message, "OK");
      }
    }, args);
    return texts;
  }

  /**
   * The selected text of the file window, empty until it is opened.
   */
  private static String selection(final AppWindow window) {
    final StringBuilder selected = new StringBuilder();
    // Joins the selected text of every StyledText in the window; an empty result means nothing is
    // selected yet.
    forEach(window.getShell(), control -> {
      if (control instanceof StyledText) {
        selected.append(((StyledText) control).getSelectionText());
      }
    });
    return selected.toString();
  }

  /**
   * Keeps the events going until the condition holds (at most 30 s), then returns the value.
   */
  private static <T> T await(final BooleanSupplier condition, final java.util.function.Supplier<T> value) {
    final Display display = Display.getCurrent();
    final long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      // When no event is waiting, a 50 ms no-op timer makes sure sleep wakes again, so the
      // condition and the 30 s deadline are checked regularly.
      if (!display.readAndDispatch()) {
        display.timerExec(50, () -> { });
        display.sleep();
      }
    }
    return value.get();
  }

  private static List<AppWindow> windows(final Class<?> type) {
    final List<AppWindow> windows = new ArrayList<>();
    for (Shell shell : Display.getCurrent().getShells()) {
      // Takes every shell whose stored window object is of the given type, in the display's shell
      // order.
      if (type.isInstance(shell.getData("norterex.window"))) {
        windows.add((AppWindow) shell.getData("norterex.window"));
      }
    }
    return windows;
  }

  private static ProjectWindow mainWindow() {
    for (Shell shell : Display.getCurrent().getShells()) {
      // Returns null before the main window opens or once its shell is disposed.
      if (shell.getData("norterex.window") instanceof ProjectWindow && !shell.isDisposed()) {
        return (ProjectWindow) shell.getData("norterex.window");
      }
    }
    return null;
  }

  private static Shell shell(final String title) {
    for (Shell top : Display.getCurrent().getShells()) {
      // The first open shell whose title equals the text, or null.
      if (!top.isDisposed() && title.equals(top.getText())) {
        return top;
      }
    }
    return null;
  }

  private static void close(final ProjectWindow window) {
    // Exit-when-empty is turned off first, so closing the last window does not end the process.
    window.getManager().setExitWhenEmpty(false);
    window.close();
  }

  private static void press(final Composite parent, final String text) {
    final List<Control> buttons = new ArrayList<>();
    forEach(parent, control -> {
      if (control instanceof Button && ((Button) control).getText().equals(text)) {
        buttons.add(control);
      }
    });
    // Fires Selection straight at the first button with that text; if none matches, get(0) throws.
    buttons.get(0).notifyListeners(SWT.Selection, new Event());
  }

  private static Text findText(final Composite parent) {
    final Text[] found = new Text[1];
    forEach(parent, control -> {
      // Keeps the first Text found, in the depth-first order forEach visits controls.
      if (control instanceof Text && found[0] == null) {
        found[0] = (Text) control;
      }
    });
    return found[0];
  }

  private static void forEach(final Composite parent, final Consumer<Control> action) {
    for (Control child : parent.getChildren()) {
      action.accept(child);
      // Visits controls depth first, parent before its children, and does not descend into
      // disposed composites.
      if (child instanceof Composite && !child.isDisposed()) {
        forEach((Composite) child, action);
      }
    }
  }
}
