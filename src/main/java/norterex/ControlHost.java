package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The window around a view's control; told when the control takes the focus, so the window knows
 * its active view.
 */
public interface ControlHost {
    void focusGained(@NotNull Control control);
}
