/*
 * Base for windows tied to a FrameManager. The constructor looks up a stored layout by window key
 * and registers a listener that rebuilds every window menu on open, close and change. On open the
 * window gets its default size, then any stored layout is restored within bounds computed from a
 * screen-clamped default size. Title changes also rebuild the menus, so switch entries show
 * current titles. layoutContent chooses between a plain grid and a header layout.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An extension of {@link BaseWindow} which manages itself within the application's
 * {@link FrameManager}.
 */
public abstract class ManagedWindow extends BaseWindow {
    private final FrameManager manager;
    @Nullable
    private WindowLayout layout;

    protected ManagedWindow(@NotNull FrameManager manager, @Nullable String wndKey) {
        super(manager.getDisplay());
        this.manager = manager;
        // A null key means no layout is restored for this window.
        this.layout = wndKey != null ? manager.getLayoutStore().getLayout(wndKey) : null;
        addWindowListener(new ManagedWindowListener(this));
    }

    @Override
    protected void onOpened() {
        // Sized to the default first; when no layout is stored, this is the size the window keeps.
        setSize(this.getDefaultSize());
        if (this.layout != null) {
            applyLayout(this.layout);
        }

    }

    @Override
    public void setTitle(String title) {
        // Equal titles return early, so repeated setTitle calls do not rebuild every window menu.
        if (Objects.equals(this.getTitle(), title)) {
            return;
        }

        super.setTitle(title);
        this.manager.rebuildWindowMenus();
    }

    protected void applyLayout(@NotNull WindowLayout layout) {
        this.restoreLayout(layout, this.computeBounds(this.computeDefaultSize(), this));
    }

    protected Point computeDefaultSize() {
        Point defaultSize = this.getDefaultSize();
        Display display = this.getShell().getDisplay();
        Monitor mon = display.getPrimaryMonitor();
        // Falls back to the display's client area when there is no primary monitor.
        Rectangle screenSize = mon != null ? DpiScale.monitorArea(mon) : display.getClientArea();
        // Caps the default at three quarters of the width and five sixths of the height, using
        // integer division; a 1920x1200 area gives 1440x1000.
        Point maxSize = new Point(screenSize.width * 3 / 4, screenSize.height * 5 / 6);

        return DpiScale.clamp(defaultSize, maxSize);
    }

    @NotNull
    public FrameManager getManager() {
        return this.manager;
    }

    /**
     * Additional window menu items.
     */
    public void fillMenus(@NotNull MenuFactory mf) {
        mf.register("windows", (menu) -> {
            this.createWindowMenu((ToolMenu) menu);
        });
    }

    protected WindowMenu createWindowMenu(ToolMenu parent) {
        return new WindowMenu(parent, this);
    }

    /**
     * Lays out the window's content with the right margins.
     *
     * @param shell     the root or modal shell (mandatory)
     * @param content   the majority of the window (mandatory)
     * @param top       optional extra toolbar with flat buttons (optional)
     */
    protected void layoutContent(@NotNull Shell shell, @NotNull Control content, @Nullable Control top) {
        // The header layout is used only when a top control exists and DockPane.enabled is set; in
        // the grid branch, the top control is not added by this method.
        if (top == null || !DockPane.enabled) {
            GridBuilder g = GridBuilder.of(shell);
            g.fillColumn();
            g.clearMargins();
            g.add(content, 0, 0);
        } else {
            shell.setLayout(new HeaderLayout(this, shell, top, content));
        }
    }

    void refreshWindowMenus() {
        this.manager.rebuildWindowMenus();
    }
}
