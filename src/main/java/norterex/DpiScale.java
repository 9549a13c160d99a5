package norterex;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Screen and scaling helpers for the layouts: the integer factor by which hard-coded sizes are
 * multiplied, monitor areas, and a few small control/display utilities.
 */
public final class DpiScale {
    /**
     * SWT scales all coordinates itself unless {@code swt.autoScale} is switched off; only then do
     * our own sizes need multiplying.
     */
    private static final boolean SWT_SCALES = !"false".equalsIgnoreCase(System.getProperty("swt.autoScale"));

    private DpiScale() {
    }

    /**
     * @return the factor (1 or more) by which sizes given for a 100% screen are multiplied on the
     * control's monitor
     */
    public static int getScaleFactor(@NotNull Control control) {
        if (SWT_SCALES || control.isDisposed()) {
            return 1;
        }
        final Monitor monitor = control.getMonitor();
        return monitor != null ? Math.max(1, Math.round(monitor.getZoom() / 100f)) : 1;
    }

    /**
     * @return the part of the monitor that windows may use (without task bars and the like)
     */
    @NotNull
    public static Rectangle monitorArea(@NotNull Monitor monitor) {
        return monitor.getClientArea();
    }

    /**
     * @return size, each coordinate limited to the one of max
     */
    @NotNull
    public static Point clamp(@NotNull Point size, @NotNull Point max) {
        return new Point(Math.min(size.x, max.x), Math.min(size.y, max.y));
    }

    /**
     * @param orChildren whether focus on a descendant of control counts too
     * @return whether control (or, if asked, one of its descendants) has the keyboard focus
     */
    public static boolean containsFocus(@NotNull Control control, boolean orChildren) {
        if (control.isDisposed()) {
            return false;
        }
        Control focus = control.getDisplay().getFocusControl();
        if (!orChildren) {
            return focus == control;
        }
        for (; focus != null; focus = focus.getParent()) {
            if (focus == control) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the text on the system clipboard.
     */
    public static void copyToClipboard(@Nullable String text, @NotNull Display display) {
        if (text == null || text.isEmpty()) {
            return;
        }
        final Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }
}
