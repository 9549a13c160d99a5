package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level window: owns its SWT {@link Shell} (made in the constructor), builds its content on
 * {@link #open()}, and turns the user's close request into {@link #handleClose()}. Its placement
 * can be restored from a {@link WindowLayout}, into which it is stored back when it closes.
 */
public abstract class BaseWindow {
    /**
     * The shell's data key under which it holds its window.
     */
    public static final String WINDOW_KEY = "norterex.window";

    @NotNull
    private final Shell shell;
    private final List<WindowStateListener> listeners = new ArrayList<>();
    @NotNull
    private String title = "";
    @Nullable
    private WindowLayout layout;
    /** The last bounds while neither maximized nor minimized. */
    @Nullable
    private Rectangle normalBounds;
    private boolean opened;
    private boolean closed;

    protected BaseWindow(@NotNull Display display) {
        UiThread.checkThread();
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setData(WINDOW_KEY, this);
        shell.addListener(SWT.Close, event -> {
            // The window decides itself whether and how it closes.
            event.doit = false;
            handleClose();
        });
        shell.addListener(SWT.Activate, event -> fire(WindowStateListener::windowActivated));
        final Listener boundsListener = event -> {
            if (opened && !shell.getMaximized() && !shell.getMinimized()) {
                normalBounds = shell.getBounds();
            }
        };
        shell.addListener(SWT.Resize, boundsListener);
        shell.addListener(SWT.Move, boundsListener);
        // However the shell goes (close(), its display being disposed, ...), the window is closed
        // once.
        shell.addListener(SWT.Dispose, event -> closed());
    }

    /**
     * Creates the window's controls in the (not yet visible) shell.
     */
    protected abstract void createShellContents(@NotNull Shell shell);

    /**
     * Called after the shell has been shown by {@link #open()}.
     */
    protected void onOpened() {
    }

    /**
     * Called once the window has been closed (its shell is being disposed).
     */
    protected void onClosed() {
    }

    /**
     * The user asked to close the window (e.g. with the title bar's close button); closes it by
     * default.
     */
    protected void handleClose() {
        close();
    }

    /**
     * Creates the content, shows the shell and calls {@link #onOpened()}; only once.
     */
    public void open() {
        UiThread.checkThread();
        Assertions.assertTrue(!opened && !shell.isDisposed(), "window was opened before: " + this);
        createShellContents(shell);
        opened = true;
        shell.open();
        onOpened();
        fire(WindowStateListener::windowOpened);
    }

    /**
     * Opens the window if that has not happened yet, otherwise activates it.
     */
    public void show() {
        if (!opened) {
            open();
        } else {
            activate();
        }
    }

    /**
     * Disposes the shell; the window's layout is stored, then {@link #onClosed()} is called and the
     * listeners are told. Does nothing if it is already closed.
     */
    public void close() {
        UiThread.checkThread();
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }

    private void closed() {
        if (closed) {
            return;
        }
        closed = true;
        if (!opened) {
            return;
        }
        if (layout != null) {
            layout.setBounds(normalBounds != null ? normalBounds : shell.getBounds());
            layout.setMaximized(shell.getMaximized());
        }
        onClosed();
        fire(WindowStateListener::windowClosed);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    /**
     * Restores the window if it is minimized and makes it the active window.
     */
    public void activate() {
        UiThread.checkThread();
        if (isDisposed()) {
            return;
        }
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.setActive();
    }

    /**
     * Restores the window if it is minimized and brings it in front of all others, e.g. before a
     * dialog asks about it.
     */
    public void toFront() {
        UiThread.checkThread();
        if (isDisposed()) {
            return;
        }
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.forceActive();
    }

    public boolean isMinimized() {
        return !isDisposed() && shell.getMinimized();
    }

    public void setMinimized(boolean minimized) {
        UiThread.checkThread();
        if (!isDisposed()) {
            shell.setMinimized(minimized);
        }
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * Sets the shell's text; the listeners are told the window changed.
     */
    public void setTitle(String title) {
        UiThread.checkThread();
        this.title = title != null ? title : "";
        if (!isDisposed()) {
            shell.setText(this.title);
        }
        fire(WindowStateListener::windowChanged);
    }

    public void setSize(@NotNull Point size) {
        UiThread.checkThread();
        shell.setSize(size);
    }

    /**
     * @return the size of a window without a stored layout: 800x600, scaled (a new object)
     */
    protected Point getDefaultSize() {
        final int factor = DpiScale.getScaleFactor(shell);
        return new Point(800 * factor, 600 * factor);
    }

    public void addWindowListener(@NotNull WindowStateListener listener) {
        listeners.add(listener);
    }

    public void removeWindowListener(@NotNull WindowStateListener listener) {
        listeners.remove(listener);
    }

    private void fire(@NotNull Consumer<WindowStateListener> event) {
        for (WindowStateListener listener : new ArrayList<>(listeners)) {
            event.accept(listener);
        }
    }

    /**
     * Places the window as stored in the layout, or at defaultBounds if the layout has no bounds
     * or they are off all screens now; the layout receives the window's placement when it closes.
     */
    protected void restoreLayout(@NotNull WindowLayout layout, @NotNull Rectangle defaultBounds) {
        UiThread.checkThread();
        this.layout = layout;
        Rectangle bounds = layout.getBounds();
        if (bounds == null || !isOnScreen(bounds)) {
            bounds = defaultBounds;
        }
        shell.setBounds(bounds);
        normalBounds = bounds;
        if (layout.isMaximized()) {
            shell.setMaximized(true);
        }
    }

    /**
     * @return whether enough of the bounds' top lies on a monitor to grab the window there
     */
    private boolean isOnScreen(@NotNull Rectangle bounds) {
        final int factor = DpiScale.getScaleFactor(shell);
        final Rectangle top = new Rectangle(bounds.x, bounds.y, bounds.width, Math.min(bounds.height, 30 * factor));
        for (Monitor monitor : shell.getDisplay().getMonitors()) {
            final Rectangle visible = DpiScale.monitorArea(monitor).intersection(top);
            if (visible.width >= 50 * factor && visible.height >= 10 * factor) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a new window of the given size goes: offset from the last other open window of the
     * window's manager, or centered on the primary monitor; in both cases within the monitor.
     *
     * @param window the window being placed, whose manager knows the other windows (optional)
     */
    protected Rectangle computeBounds(@NotNull Point size, @Nullable ManagedWindow window) {
        final Display display = shell.getDisplay();
        Shell anchor = null;
        if (window != null) {
            for (Object frame : window.getManager().getFrames()) {
                final BaseWindow other = (BaseWindow) frame;
                if (other != this && !other.isDisposed() && other.getShell().isVisible()) {
                    anchor = other.getShell();
                }
            }
        }
        final Monitor monitor = anchor != null ? anchor.getMonitor() : display.getPrimaryMonitor();
        final Rectangle area = monitor != null ? DpiScale.monitorArea(monitor) : display.getClientArea();
        final int width = Math.min(size.x, area.width);
        final int height = Math.min(size.y, area.height);
        int x;
        int y;
        if (anchor != null) {
            final int offset = 30 * DpiScale.getScaleFactor(shell);
            final Rectangle anchorBounds = anchor.getBounds();
            x = anchorBounds.x + offset;
            y = anchorBounds.y + offset;
        } else {
            x = area.x + (area.width - width) / 2;
            y = area.y + (area.height - height) / 2;
        }
        x = Math.max(area.x, Math.min(x, area.x + area.width - width));
        y = Math.max(area.y, Math.min(y, area.y + area.height - height));
        return new Rectangle(x, y, width, height);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + "]";
    }
}
