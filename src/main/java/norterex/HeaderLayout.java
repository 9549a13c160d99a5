/*
 * Lays out a shell as an optional top control above a body control, which fills the rest. A gap
 * separates them, equal to the theme spacing times the shell's DPI scale factor. Both controls'
 * preferred sizes are cached and measured again only after a flush. computeSize and layout each
 * call refresh first, so either can run before the other.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

class HeaderLayout extends Layout {
  private final int gap;
  private int topHeight;
  private int measuredHeight;
  private Point size;
  final Shell shell;
  final Control topControl;
  final Control bodyControl;
  final ManagedWindow owner;

  HeaderLayout(ManagedWindow owner, Shell shell, Control top, Control body) {
    this.owner = owner;
    this.shell = shell;
    this.topControl = top;
    this.bodyControl = body;
    // For example, a spacing of 4 at scale factor 2 gives a gap of 8 pixels.
    this.gap = Theme.get().getSpacing() * DpiScale.getScaleFactor(shell);
    // -1 marks a height that has not been measured yet; refresh fills it on first use.
    this.topHeight = -1;
    this.measuredHeight = -1;
  }

  protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
    this.refresh(flushCache);
    int height = this.size.y;
    // Like layout(), this tests only the control's own flag: isVisible would also check the
    // ancestors, which are still hidden before the shell opens.
    if (this.topControl.getVisible()) {
      // The size uses topHeight, which may be a SizedControl's own preferred height, while
      // layout() places the top control with measuredHeight.
      height += this.topHeight + this.gap;
    }

    // Turns the client size into the outer size of the parent, including its trim.
    Rectangle trim = parent.computeTrim(0, 0, this.size.x, height);
    return new Point(trim.width, trim.height);
  }

  protected void layout(Composite parent, boolean flushCache) {
    this.refresh(flushCache);
    Rectangle bounds = parent.getClientArea();
    int y = 0;
    if (this.topControl.getVisible()) {
      this.topControl.setBounds(0, 0, bounds.width, this.measuredHeight);
      y += this.measuredHeight + this.gap;
    }

    // The body takes the rest: with a client height of 400, a measured top of 30 and a gap of 8,
    // it starts at y 38 and is 362 high.
    this.bodyControl.setBounds(0, y, bounds.width, bounds.height - y);
  }

  private void refresh(boolean flushCache) {
    if (flushCache) {
      this.measuredHeight = -1;
      this.topHeight = -1;
      this.size = null;
    }

    // measuredHeight must be filled before topHeight, because topHeight starts from it.
    if (this.measuredHeight < 0) {
      this.measuredHeight = ControlSizes.preferredSize(this.topControl).y;
    }

    if (this.topHeight < 0) {
      this.topHeight = this.measuredHeight;
      if (this.topControl instanceof SizedControl) {
        this.topHeight = ((SizedControl) this.topControl).getPreferredHeight();
      }
    }

    if (this.size == null) {
      this.size = ControlSizes.preferredSize(this.bodyControl);
    }

  }
}
