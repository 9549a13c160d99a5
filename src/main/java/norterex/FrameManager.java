package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains the {@linkplain ToolWindow windows} of {@link #getDisplay()}.
 */
public final class FrameManager {
  static final Logger LOG = LoggerFactory.getLogger("q.frameManager");

  private final Collection frames;
  private final List listeners;
  private final List menus;
  private final ExitHost host;
  private final Display display;
  private final LayoutStore layouts;

  private boolean exitWhenEmpty;

  /**
   * @param host    owner of the frames
   * @param layouts to store/restore the layout
   * @param display display for which windows are going to be tracked
   */
  public FrameManager(@NotNull ExitHost host, @NotNull LayoutStore layouts, @NotNull Display display) {
    // The lists are touched only from the constructor and methods that call
    // UiThread.checkThread() or run from display events.
    frames = new ArrayList();
    listeners = new ArrayList();
    menus = new ArrayList();
    UiThread.checkThread();
    this.layouts = layouts;
    this.host = host;
    this.display = display;
    Menu menuBar = display.getMenuBar();
    if (menuBar != null) {
      host.attachMenuBar(menuBar, this);
    }
    // Without a display menu bar the application quits once the last frame is removed. With one,
    // it keeps running with no window open.
    this.exitWhenEmpty = menuBar == null;
    // One listener takes both events, because the dispose branch relies on the answer recorded by
    // the close branch.
    DisplayListener displayListener = new DisplayListener(this);
    display.addListener(SWT.Close, displayListener);
    display.addListener(SWT.Dispose, displayListener);
  }

  public LayoutStore getLayoutStore() {
    return this.layouts;
  }

  public boolean isExitWhenEmpty() {
    return exitWhenEmpty;
  }

  public void setExitWhenEmpty(boolean exitWhenEmpty) {
    this.exitWhenEmpty = exitWhenEmpty;
  }

  /**
   * @return the existing frames (unmodifiable)
   */
  public Collection getFrames() {
    // This is a live view, so callers that close frames while iterating must copy it first, as
    // closeAll does.
    return Collections.unmodifiableCollection(frames);
  }

  /**
   * Schedules a call to {@link System#exit(int)}.
   */
  public boolean exit() {
    return exit(quitAction());
  }

  /**
   * Closes all windows and schedules the given task for execution.
   *
   * @param runnable the task to be executed after successful exit
   */
  public boolean exit(@NotNull Runnable runnable) {
    // Returns true right away when no window blocks exit. Otherwise it returns whether the user
    // accepted the confirmation dialog.
    UiThread.checkThread();
    ExitState exitState = findExitState();
    if (exitState == null) {
      closeAll(runnable);
      return true;
    }
    // closeAll runs only from the dialog's OK handler, before confirmExit returns.
    return host.confirmExit(exitState.getLevel(), exitState.getWindow(), () -> {
      closeAll(runnable);
    });
  }

  void rebuildWindowMenus() {
    LOG.info("rebuilding window menus");
    for (Iterator iterator = this.menus.iterator(); iterator.hasNext(); ) {
      WindowMenu menu = (WindowMenu) iterator.next();
      menu.refresh();
    }

  }

  void addFrame(@NotNull ToolWindow frame) {
    UiThread.checkThread();
    // A frame may be registered only once; addFrame is called from ToolWindow.onOpened.
    Assertions.assertTrue(!this.frames.contains(frame));
    this.frames.add(frame);
    this.notifyOpened(frame);
  }

  void removeFrame(@NotNull ToolWindow frame) {
    UiThread.checkThread();
    if (!this.frames.contains(frame)) {
      // A frame that was never added, or was already removed, makes this throw.
      throw new DuplicateElementException("unknown frame " + frame);
    } else {
      this.frames.remove(frame);
      this.notifyClosed(frame);
      if (this.frames.size() <= 0) {
        // Removing the last frame notifies the host, and then quits only when exitWhenEmpty is
        // set.
        this.host.onWindowsClosed();
        if (this.exitWhenEmpty) {
          this.disposeAndRun(quitAction());
        }

      }
    }
  }

  public Display getDisplay() {
    return this.display;
  }

  /**
   * @param listener will be informed when a frame is opened/closed
   */
  public void addFrameListener(FrameListener listener) {
    this.listeners.add(listener);
  }

  /**
   * Removes a listener previously added with {@link #addFrameListener(norterex.FrameListener)}.
   */
  public void removeFrameListener(FrameListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Adds a {@link WindowMenu} which needs to be rebuild when a {@link ToolWindow} is opened/closed.
   */
  public void addMenu(@NotNull WindowMenu menu) {
    this.menus.add(menu);
  }

  public void removeMenu(WindowMenu menu) {
    this.menus.remove(menu);
  }

  /**
   * Notifies the {@link FrameManager} that the given {@link ManagedWindow} has just been opened.
   */
  public void notifyOpened(ManagedWindow window) {

    FrameListener listener;
    // Iterates over a copy, so a listener may add or remove listeners while it is being notified.
    for (Iterator iterator = (new ArrayList(this.listeners)).iterator();
         iterator.hasNext();
         listener.windowOpened(window)) {
      listener = (FrameListener) iterator.next();
    }

  }

  /**
   * Notifies the {@link FrameManager} that the given {@link ManagedWindow} has just been closed.
   */
  public void notifyClosed(ManagedWindow window) {

    FrameListener listener;
    // Iterates over a copy for the same reason as notifyOpened.
    for (Iterator iterator = (new ArrayList(this.listeners)).iterator();
         iterator.hasNext();
         listener.windowClosed(window)) {
      listener = (FrameListener) iterator.next();
    }

  }

  /**
   * @return The highest exit level, of all open windows, or {@code null} if all windows are closeable right now.
   */
  @Nullable
  final ExitState findExitState() {
    ExitLevel level = ExitLevel.NONE;
    ToolWindow pending = null;

    for (ToolWindow window : (Collection<ToolWindow>) this.frames) {
      ExitLevel windowLevel = window.getExitLevel();
      // The comparison is strict, so on a tie the first window found at that level is reported. An
      // empty frame list yields null.
      if (windowLevel.getLevel() > level.getLevel()) {
        level = windowLevel;
        pending = window;
      }
    }

    if (level == ExitLevel.NONE) {
      return null;
    }
    return new ExitState(level, pending);
  }

  final void closeAll(Runnable runnable) {
    this.host.onClosing(this);
    // exitWhenEmpty is cleared while closing, so removing the last frame does not start quitAction
    // before the given runnable. The finally block restores it even if a close throws.
    boolean backup = this.exitWhenEmpty;
    this.exitWhenEmpty = false;

    try {
      // Copied because each close() removes the frame from frames through onClosed.
      ArrayList queue = new ArrayList(this.getFrames());
      Iterator iterator = queue.iterator();

      while (iterator.hasNext()) {
        ToolWindow frame = (ToolWindow) iterator.next();
        frame.close();
      }

      this.host.onWindowsClosed();
    } finally {
      this.exitWhenEmpty = backup;
    }

    // Runs only if every close returned normally.
    this.disposeAndRun(runnable);
  }

  private void disposeAndRun(Runnable runnable) {
    try {
      // Dispose failures are logged and swallowed, so the runnable still runs.
      UiThread.disposeAll();
    } catch (Exception e) {
      LOG.error("error disposing SWT", e);
    }

    runnable.run();
  }

  static Runnable quitAction() {
    return () -> {
      System.exit(0);
    };
  }
}
