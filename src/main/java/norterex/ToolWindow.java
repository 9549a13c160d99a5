/*
 * Window that joins its FrameManager's frame list when opened and leaves it when closed, so the
 * manager knows which windows exist for exit checks and window menus. Its shell is built in order:
 * content, then configureShell, then an optional footer, all placed by
 * ManagedWindow.layoutContent. Closing the last window of a manager that exits when empty goes
 * through FrameManager.exit, which checks each frame's getExitLevel and may ask for confirmation.
 * On macOS the default width is capped relative to the base default size plus the content's
 * minimum width.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A managed window which registers itself with its {@link FrameManager} while it is open.
 */
public abstract class ToolWindow extends ManagedWindow {
    private Point sizeLimit;
    private Control contentControl;

    @NotNull
    protected abstract Control createContent(@NotNull Composite parent);

    @Nullable
    protected abstract Control createFooter(@NotNull Shell shell);

    protected ToolWindow(@NotNull FrameManager manager, @Nullable String key) {
        super(manager, key);
        if (key != null) {
            Shell shell = this.getShell();
            // Stores the window key on the shell under "norterex.wndKey", prefixed by the window
            // element abbreviation.
            shell.setData("norterex.wndKey", ElementKind.window.getAbbreviation() + Strings.toKey(key));
        }
    }

    @Override
    protected void createShellContents(@NotNull Shell shell) {
        // Taken before any content exists, from the base default size; getDefaultSize later adds
        // the content's minimum width to it.
        this.sizeLimit = PlatformUtil.isMacOS() ? super.getDefaultSize() : null;
        this.contentControl = this.createContent(shell);
        this.configureShell(shell);
        Control footer = this.createFooter(shell);
        this.layoutContent(shell, this.contentControl, footer);
    }

    /**
     * Default behavior: Exit the application when it's the last window.
     */
    @Override
    protected final void handleClose() {
        // When this is the only frame and the manager exits when empty, closing goes through exit
        // so pending work can be confirmed; otherwise the window just closes.
        this.exitOrClose(this.isOnlyWindow() && this.getManager().isExitWhenEmpty());
    }

    protected void exitOrClose(boolean now) {
        if (now) {
            this.getManager().exit();
        } else {
            this.close();
        }

    }

    /**
     * Add ourselves to FrameManager
     */
    @Override
    protected void onOpened() {
        super.onOpened();
        // Removal in onClosed notifies the host when the last frame goes and, if exitWhenEmpty is
        // set, disposes the UI and quits.
        this.getManager().addFrame(this);
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        this.getManager().removeFrame(this);
    }

    @Override
    protected Point getDefaultSize() {
        Point size = super.getDefaultSize();
        if (this.sizeLimit != null) {
            Point minInner = ControlSizes.minimumSize(this.contentControl);
            // With a base default 800 wide, a limit of 600 and a content minimum of 150, the width
            // becomes min(800, 750) = 750.
            size.x = Math.min(size.x, this.sizeLimit.x + minInner.x);
        }

        return size;
    }

    protected final boolean isOnlyWindow() {
        Collection frames = this.getManager().getFrames();
        // Also checks identity, so a single frame that is a different window does not count.
        return frames.size() == 1 && frames.iterator().next() == this;
    }

    @NotNull
    protected ExitLevel getExitLevel() {
        // NONE lets exit close this window without confirmation; a higher level makes
        // FrameManager.exit ask first.
        return ExitLevel.NONE;
    }

    protected void configureShell(Shell shell) {
    }

    protected void layoutBar(Control statusBar, @Nullable PanelFactory layout, Control progressBar, Composite parent) {
        GridBuilder g = GridBuilder.of(parent);
        g.clearMargins();
        // On macOS an extra spacing column comes before the status bar.
        if (PlatformUtil.isMacOS()) {
            g.addSpacingColumn();
        }

        g.add(statusBar, 0, g.fillColumn());
        if (layout != null) {
            g.add((Control) layout.createObject(parent), 0, g.addColumn(), false, false, true, true);
        }

        g.add(progressBar, 0, g.lastColumn());
    }
}
