/*
 * Checks when `BackgroundTaskManager` runs idle tasks, on a real `Display` created fresh for each
 * test. Each `Frame` wraps an open shell registered for a root, and `activate` and `minimise`
 * change focus and wait until the display reports it. `dispatch` pumps the event loop until a
 * condition holds or time runs out, so every wait has a limit. The idle delay property is set
 * before the manager is built and cleared after the display is disposed.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Idle tasks: windows register their roots with the manager, which runs a root's tasks once all
 * windows showing it are idle, and global tasks once all windows are.
 */
@Timeout(60)
class BackgroundTaskManagerTest {
  /**
   * Used only as keys for registering and scheduling; neither directory is created on disk.
   */
  private static final File ROOT_A = new File("/repositories/a");
  private static final File ROOT_B = new File("/repositories/b");

  private Display display;
  private BackgroundTaskManager manager;
  /**
   * A window no repository is registered for.
   */
  private Shell elsewhere;
  /**
   * A copy-on-write list, so tasks run by the executor can append while the UI thread reads it in
   * `dispatch` conditions.
   */
  private final List<String> ran = new CopyOnWriteArrayList<>();

  @BeforeEach
  void start() {
    System.setProperty("backgroundTasks.idleDelay", "1");
    display = new Display();
    UiThread.init(display);
    elsewhere = new Shell(display);
    // An open shell with no root, which `minimise` activates so the frame loses focus.
    elsewhere.open();
    manager = new BackgroundTaskManager(new BackgroundExecutor());
  }

  @AfterEach
  void stop() {
    display.dispose();
    System.clearProperty("backgroundTasks.idleDelay");
  }

  @Test
  void aRootTaskRunsOnceItsWindowIsMinimisedAndNotBefore() {
    final Frame frame = new Frame(display);
    manager.register(ROOT_A, frame);
    frame.activate();
    manager.scheduleForRoot(ROOT_A, () -> ran.add("a"), IdleLevel.deactivated);

    // Waits two seconds only to give a wrongly early task a chance to run; the result is ignored
    // and the emptiness checked next.
    dispatch(2000, () -> !ran.isEmpty());
    assertTrue(ran.isEmpty(), "ran while the window was active");

    frame.minimise();
    assertTrue(dispatch(5000, () -> !ran.isEmpty()), "did not run while minimised");
    assertEquals(List.of("a"), ran);
  }

  @Test
  void globalTasksWaitForAllWindowsRootTasksOnlyForThoseShowingTheRoot() {
    final Frame first = new Frame(display);
    final Frame second = new Frame(display);
    manager.register(ROOT_A, first);
    manager.register(ROOT_B, second);
    second.activate();
    manager.scheduleGlobal(() -> ran.add("global"));
    manager.scheduleForRoot(ROOT_A, () -> ran.add("a"), IdleLevel.deactivated);
    manager.scheduleForRoot(ROOT_B, () -> ran.add("b"), IdleLevel.deactivated);

    // the first window is inactive, so its root's task runs; the active second holds back the rest
    assertTrue(dispatch(5000, () -> ran.contains("a")));
    // A further 1.5 seconds shows that neither b nor the global task runs while the second window
    // is active.
    dispatch(1500, () -> ran.size() > 1);
    assertEquals(List.of("a"), ran);

    second.minimise();
    assertTrue(dispatch(5000, () -> ran.size() == 3), ran.toString());
    // The order of the three runs is not fixed, so only membership is checked.
    assertTrue(ran.containsAll(List.of("a", "b", "global")), ran.toString());
  }

  @Test
  void aBackgroundTaskShowsItsNoticeRunsItsJobWhenIdleAndIsNoticedAgainWhenItFails() {
    final NotificationHost notifications = NotificationPublisher.create(NotificationStore.NO_OP);
    final NotificationSource channel = notifications.createChannel("main");
    final List<Notification> published = new CopyOnWriteArrayList<>();
    // Records each notice and forwards it to the host, so the channel holds what the task
    // published.
    final NotificationListener listener = new NotificationListener() {
      @Override
      public void publish(final Notification notification) {
        published.add(notification);
        notifications.publish(notification);
      }

      @Override
      public void snooze(final Notification notification, final int days) {
        notifications.snooze(notification, days);
      }
    };
    final Frame frame = new Frame(display);
    manager.register(ROOT_A, frame);
    frame.activate();
    final BackgroundTask task = new BackgroundTask(new RepositoryRoot(ROOT_A), new TaskQueue(), manager, listener, channel, "gc", "gc", "Clean up the repository", "garbage collection", true) {
      @Override
      protected boolean canRun(final RepositoryRoot root, final DialogHost dialogHost) {
        return true;
      }

      @Override
      protected void execute(final RepositoryRoot root, final Object connectionAgent, final ExecutionData executionData, final ExecutionAssertion assertion, final ExecutionLogger logger, final ProgressMonitor progressMonitor) throws StreamException {
        ran.add(root.getDirectory().getPath());
        // The job fails, which drives the path that publishes the notice again.
        throw new StreamException("disk full");
      }

      @Override
      protected String describe(final RepositoryRoot root, final Visitor visitor) {
        return "Clean up " + root;
      }
    };
    task.schedule();
    // `schedule` publishes its `PerformTask` notice at once, while the window is still active and
    // the job cannot run.
    assertEquals(1, published.size());
    assertTrue(published.get(0) instanceof PerformTask);

    frame.minimise();
    assertTrue(dispatch(5000, () -> !ran.isEmpty()));
    assertEquals(List.of(ROOT_A.getPath()), ran);
    // the notice closed when the job started, and the failed job shows it again
    assertTrue(dispatch(2000, () -> published.size() == 2));
    // Two publications but one live notice on the channel, since the first was closed before the
    // second appeared.
    assertEquals(1, channel.getNotifications().size());
  }

  /**
   * Dispatches events until the condition holds or the time is over.
   *
   * @return whether the condition holds
   */
  private boolean dispatch(final long ms, final BooleanSupplier condition) {
    final long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
      // With no event pending, a 20 ms timer wakes `sleep` again, so the condition and deadline
      // are rechecked instead of blocking until some later event.
      if (!display.readAndDispatch()) {
        display.timerExec(20, () -> {
        });
        display.sleep();
      }
    }
    // Checked once more so a condition that became true on the last pass is reported.
    return condition.getAsBoolean();
  }

  /**
   * A repository window: a plain shell.
   */
  private final class Frame implements RepositoryFrame {
    private final Shell shell;

    Frame(final Display display) {
      shell = new Shell(display);
      shell.setSize(300, 200);
      shell.open();
    }

    void activate() {
      shell.forceActive();
      // Activation arrives through events, so the loop is pumped until the display sees this shell
      // as active.
      assertTrue(dispatch(2000, () -> display.getActiveShell() == shell));
    }

    /**
     * Minimises the shell and, as a window manager does, activates another window: Xvfb has no
     * window manager.
     */
    void minimise() {
      shell.setMinimized(true);
      elsewhere.forceActive();
      assertTrue(dispatch(2000, () -> display.getActiveShell() == elsewhere));
    }

    @Override
    public Shell getShell() {
      return shell;
    }

    @Override
    public boolean isDisposed() {
      return shell.isDisposed();
    }

    @Override
    public boolean isMinimized() {
      return shell.getMinimized();
    }
  }
}
