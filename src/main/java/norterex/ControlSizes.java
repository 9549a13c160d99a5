package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Measures controls and keeps per-control size hints: a fixed size the layouts use instead of
 * the computed one ({@link GridBuilder} reads it, and a {@link GridData} is kept in step).
 */
public final class ControlSizes {
    private static final String SIZE_HINT = "norterex.sizeHint";

    private ControlSizes() {
    }

    /**
     * @return the size the control's content needs, measured afresh and ignoring its size hint
     */
    @NotNull
    public static Point computeSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    /**
     * @return the size hint if one is set, otherwise the size the content needs
     */
    @NotNull
    public static Point preferredSize(@NotNull Control control) {
        final Point hint = getSizeHint(control);
        return hint != null ? hint : control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * @return the smallest size at which the control shows its content unclipped (its natural
     * size, not lowered or raised by a size hint)
     */
    @NotNull
    public static Point minimumSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * @return a copy of the control's size hint, null if it has none
     */
    @Nullable
    public static Point getSizeHint(@NotNull Control control) {
        final Object hint = control.getData(SIZE_HINT);
        return hint instanceof Point ? new Point(((Point) hint).x, ((Point) hint).y) : null;
    }

    /**
     * Fixes the size the parent's layout gives the control; null removes the hint. The parent
     * must be laid out again to show the change.
     */
    public static void setSizeHint(@NotNull Control control, @Nullable Point size) {
        control.setData(SIZE_HINT, size != null ? new Point(size.x, size.y) : null);
        if (control.getLayoutData() instanceof GridData) {
            final GridData data = (GridData) control.getLayoutData();
            data.widthHint = size != null ? size.x : SWT.DEFAULT;
            data.heightHint = size != null ? size.y : SWT.DEFAULT;
        }
    }

    /**
     * Fixes the control at the size its content needs right now.
     */
    public static void applySizeHint(@NotNull Control control) {
        setSizeHint(control, computeSize(control));
    }
}
