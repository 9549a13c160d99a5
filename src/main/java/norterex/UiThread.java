package norterex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The UI-thread helper: knows the application's {@link Display} (set once by {@link #init}),
 * checks and switches threads, owns the fonts and images the UI shares (disposed by
 * {@link #disposeAll()}), tracks the active shell and gives the dialog parent.
 * <p>
 * An "owner" passed to the exec methods is a widget, {@link BaseWindow} or {@link ViewHandle};
 * work for an owner that has been disposed in the meantime is dropped.
 */
public final class UiThread {
    static final Logger LOG = LoggerFactory.getLogger("norterex.ui");

    @Nullable
    private static volatile UiThread instance;
    /** Work posted with asyncExec before init; run once the display is known. */
    private static final List<Runnable> beforeInit = new ArrayList<>();

    @NotNull
    private final Display display;
    @NotNull
    private final Thread uiThread;
    @Nullable
    private Font titleFont;
    private final Map<Image, Image> disabledImages = new IdentityHashMap<>();
    private final List<ShellActivationHandler> activationHandlers = new CopyOnWriteArrayList<>();
    private boolean trackingActivation;
    @Nullable
    private Shell activeShell;

    private UiThread(@NotNull Display display) {
        this.display = display;
        this.uiThread = display.getThread();
    }

    /**
     * Makes display the application's display; call it on the display's thread when the program
     * starts. Work posted before runs now (asynchronously).
     */
    @NotNull
    public static UiThread init(@NotNull Display display) {
        Assertions.assertTrue(display.getThread() == Thread.currentThread(), "init must run on the display's thread");
        final List<Runnable> pending;
        final UiThread registry;
        synchronized (UiThread.class) {
            final UiThread old = instance;
            if (old != null && old.display == display) {
                return old;
            }
            registry = new UiThread(display);
            instance = registry;
            pending = new ArrayList<>(beforeInit);
            beforeInit.clear();
        }
        for (Runnable runnable : pending) {
            display.asyncExec(runnable);
        }
        return registry;
    }

    /**
     * @return the registry of the application's display; initialised with the current thread's
     * display if {@link #init} has not been called yet
     */
    @NotNull
    public static UiThread getInstance() {
        final UiThread registry = instance;
        if (registry != null) {
            return registry;
        }
        final Display current = Display.getCurrent();
        if (current == null) {
            throw new IllegalStateException("UiThread.init(Display) has not been called");
        }
        return init(current);
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    // ----- threads -----

    /**
     * @return whether the calling thread is the UI thread
     */
    public static boolean isUiThread() {
        final UiThread registry = instance;
        return registry != null ? registry.uiThread == Thread.currentThread() : Display.getCurrent() != null;
    }

    /**
     * Fails (IllegalStateException) unless called on the UI thread.
     */
    public static void checkThread() {
        Assertions.assertTrue(isUiThread(), "must run on the UI thread, not on " + Thread.currentThread().getName());
    }

    /**
     * Fails (IllegalStateException) if called on the UI thread, e.g. for work that blocks.
     */
    public static void assertNonUiThread() {
        Assertions.assertTrue(!isUiThread(), "must not run on the UI thread");
    }

    /**
     * Runs the runnable later on the UI thread (also when called on it).
     */
    public static void asyncExec(@NotNull Runnable runnable) {
        asyncExec(runnable, null);
    }

    /**
     * Runs the runnable later on the UI thread, unless the owner has been disposed by then.
     */
    public static void asyncExec(@NotNull Runnable runnable, @Nullable Object owner) {
        final Runnable task = () -> {
            if (!isGone(owner)) {
                runnable.run();
            }
        };
        final UiThread registry;
        synchronized (UiThread.class) {
            registry = instance;
            // before init, or after the display of an earlier run was disposed: runs once the
            // next display is initialised
            if (registry == null || registry.display.isDisposed()) {
                beforeInit.add(task);
                return;
            }
        }
        try {
            if (!registry.display.isDisposed()) {
                registry.display.asyncExec(task);
            }
        } catch (SWTException e) {
            // the display was disposed meanwhile: nothing runs any more
            LOG.debug("dropped asyncExec, display disposed");
        }
    }

    /**
     * Runs the runnable on the UI thread and waits for it; directly if called on the UI thread.
     */
    public static void syncExec(@NotNull Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
            return;
        }
        final Display display = getInstance().display;
        if (!display.isDisposed()) {
            display.syncExec(runnable);
        }
    }

    /**
     * Computes a value on the UI thread and waits for it.
     *
     * @return the value, null if the owner has been disposed or the display is gone
     */
    @Nullable
    public static <T> T syncCall(@NotNull Supplier<T> call, @Nullable Object owner) {
        final Object[] result = new Object[1];
        syncExec(() -> {
            if (!isGone(owner)) {
                result[0] = call.get();
            }
        });
        @SuppressWarnings("unchecked") final T value = (T) result[0];
        return value;
    }

    /**
     * Runs the runnable on the UI thread after the delay; from other threads too.
     */
    public static void timerExec(int delayMs, @NotNull Runnable runnable) {
        if (isUiThread()) {
            getInstance().display.timerExec(delayMs, runnable);
        } else {
            asyncExec(() -> getInstance().display.timerExec(delayMs, runnable));
        }
    }

    /**
     * Runs the runnable on the UI thread for the owner: right away if called on the UI thread,
     * otherwise later; in both cases only while the owner is not disposed.
     */
    public static void runOnOwner(@NotNull Runnable runnable, @Nullable Object owner) {
        if (isUiThread()) {
            if (!isGone(owner)) {
                runnable.run();
            }
        } else {
            asyncExec(runnable, owner);
        }
    }

    private static boolean isGone(@Nullable Object owner) {
        if (owner instanceof Widget) {
            return ((Widget) owner).isDisposed();
        }
        if (owner instanceof BaseWindow) {
            return ((BaseWindow) owner).isDisposed();
        }
        if (owner instanceof ViewHandle) {
            return ((ViewHandle) owner).isDisposed();
        }
        return false;
    }

    // ----- shells and dialogs -----

    /**
     * @return the host for dialogs: the currently active shell of the application
     */
    @NotNull
    public DialogHost getDialogHost() {
        checkThread();
        return new DialogHost(activeShell(display));
    }

    /**
     * @return the active shell, else the last opened visible one, null if there is none
     */
    @Nullable
    static Shell activeShell(@NotNull Display display) {
        final Shell active = display.getActiveShell();
        if (active != null) {
            return active;
        }
        final Shell[] shells = display.getShells();
        for (int i = shells.length - 1; i >= 0; i--) {
            if (!shells[i].isDisposed() && shells[i].isVisible()) {
                return shells[i];
            }
        }
        return null;
    }

    /**
     * Tells the handler about every change of the application's active shell, from the display's
     * Activate/Deactivate events, and at once about the shell active now, if any. Must run on the
     * UI thread.
     */
    public static void addShellActivationListener(@NotNull ShellActivationHandler handler) {
        checkThread();
        final UiThread registry = getInstance();
        registry.activationHandlers.add(handler);
        registry.trackActivation();
        if (registry.activeShell != null && !registry.activeShell.isDisposed()) {
            handler.shellActivationChanged(null, registry.activeShell);
        }
    }

    private void trackActivation() {
        if (trackingActivation) {
            return;
        }
        trackingActivation = true;
        activeShell = display.getActiveShell();
        display.addFilter(SWT.Activate, (Event event) -> {
            if (event.widget instanceof Shell) {
                setActiveShell((Shell) event.widget);
            }
        });
        // Deactivation is checked after the events in the queue, so switching between two of our
        // shells reports one change instead of one to null and one back.
        display.addFilter(SWT.Deactivate, (Event event) -> {
            if (event.widget instanceof Shell && event.widget == activeShell) {
                display.asyncExec(() -> {
                    if (!display.isDisposed()) {
                        setActiveShell(display.getActiveShell());
                    }
                });
            }
        });
    }

    private void setActiveShell(@Nullable Shell shell) {
        final Shell newShell = shell != null && !shell.isDisposed() ? shell : null;
        if (newShell == activeShell) {
            return;
        }
        final Shell oldShell = activeShell;
        activeShell = newShell;
        for (ShellActivationHandler handler : activationHandlers) {
            handler.shellActivationChanged(oldShell != null && !oldShell.isDisposed() ? oldShell : null, newShell);
        }
    }

    // ----- shared resources -----

    /**
     * @return the system cursor of the SWT id (e.g. SWT.CURSOR_HAND); owned by the display
     */
    @NotNull
    public static Cursor getSystemCursor(int id) {
        return getInstance().display.getSystemCursor(id);
    }

    /**
     * @return the bold font for headlines (e.g. of notifications)
     */
    @NotNull
    public Font getTitleFont() {
        checkThread();
        if (titleFont == null || titleFont.isDisposed()) {
            final FontData[] data = display.getSystemFont().getFontData();
            for (FontData fontData : data) {
                fontData.setStyle(fontData.getStyle() | SWT.BOLD);
            }
            titleFont = new Font(display, data);
        }
        return titleFont;
    }

    /**
     * @return the font for detail text below a title
     */
    @NotNull
    public Font getDetailFont() {
        return display.getSystemFont();
    }

    /**
     * @return a greyed-out copy of the image, made once per image
     */
    @NotNull
    public Image getDisabledImage(@NotNull Image image) {
        checkThread();
        Image disabled = disabledImages.get(image);
        if (disabled == null || disabled.isDisposed()) {
            disabled = new Image(display, image, SWT.IMAGE_DISABLE);
            disabledImages.put(image, disabled);
        }
        return disabled;
    }

    /**
     * Disposes the fonts and images the registry has created; they are made anew if asked for
     * again. Must run on the UI thread.
     */
    public static void disposeAll() {
        final UiThread registry = instance;
        if (registry == null) {
            return;
        }
        checkThread();
        if (registry.titleFont != null && !registry.titleFont.isDisposed()) {
            registry.titleFont.dispose();
        }
        registry.titleFont = null;
        for (Image image : registry.disabledImages.values()) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        registry.disabledImages.clear();
    }
}
