/*
 * Draws a vertical overview bar in which each item from a StripeColorProvider becomes a two-tone
 * stripe, placed at its rows scaled to the control's height, plus a rectangle for the selected row
 * range. Painting rebuilds rowItems, a per-pixel-row map of which item owns each row. The mouse
 * handlers read that map to show a hand cursor near a stripe and to pass a clicked item to every
 * registered StripeClickListener. setStripes and setSelectedRange only store state and request a
 * redraw, so the map is current only after a paint.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeStripeBar extends Composite {
    /**
     * Listeners are notified in registration order when a click lands near a stripe.
     */
    private final List stripeClickListeners = new ArrayList();
    private int totalRows;
    private int selectionStart;
    // selectionEnd is inclusive, so an end before the start is an empty selection.
    private int selectionEnd = -1;
    @Nullable
    private Iterable items;
    @Nullable
    private StripeColorProvider colorProvider;
    private Object[] rowItems;
    private String label;

    public ChangeStripeBar(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
        // One listener serves paint, hover and click events and dispatches on event.type.
        Listener listener = event -> {
            if (event.type == SWT.Paint) {
                this.paintStripes(event);
            } else if (event.type == SWT.MouseMove || event.type == SWT.MouseEnter || event.type == SWT.MouseExit) {
                this.updateCursor(event.y);
            } else if (event.type == SWT.MouseDown) {
                Object item = this.findNearestItem(event.y);
                // A click more than 10 pixels from any stripe does nothing.
                if (item == null) {
                    return;
                }

                Iterator iterator = this.stripeClickListeners.iterator();

                while(iterator.hasNext()) {
                    StripeClickListener clickListener = (StripeClickListener)iterator.next();
                    clickListener.changeStripeClicked(item);
                }
            }

        };
        this.addListener(SWT.MouseDown, listener);
        this.addListener(SWT.MouseEnter, listener);
        this.addListener(SWT.MouseExit, listener);
        this.addListener(SWT.MouseMove, listener);
        this.addListener(SWT.Paint, listener);
    }

    @Override
    public String toString() {
        return String.valueOf(this.label);
    }

    /**
     * Clamps the selection below totalRows; for example, totalRows 50 turns a selection of 40..60
     * into 40..49.
     */
    public void setStripes(int totalRows, @Nullable Iterable items, @Nullable StripeColorProvider colorProvider) {
        this.totalRows = totalRows;
        this.items = items;
        this.colorProvider = colorProvider;
        this.selectionStart = Math.min(this.selectionStart, totalRows - 1);
        this.selectionEnd = Math.min(this.selectionEnd, totalRows - 1);
        this.redraw();
    }

    /**
     * Redraws only when the range actually changes; end is inclusive.
     */
    public void setSelectedRange(int start, int end) {
        if (this.selectionStart != start || this.selectionEnd != end) {
            this.selectionStart = start;
            this.selectionEnd = end;
            this.redraw();
        }
    }

    public void addStripeClickListener(@NotNull StripeClickListener listener) {
        this.stripeClickListeners.add(listener);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    private void updateCursor(int pos) {
        // Shows the hand cursor when a stripe is within reach of the pointer; null restores the
        // default cursor.
        this.setCursor(this.findNearestItem(pos) != null ? UiThread.getSystemCursor(SWT.CURSOR_HAND) : null);
    }

    // looks up to 10 pixels above and below for a stripe
    @Nullable
    private Object findNearestItem(int mid) {
        Object item = this.getItem(mid);
        if (item != null) {
            return item;
        } else {
            // At each distance the row below is checked before the row above, so on a tie the
            // lower stripe wins.
            for(int delta = 1; delta <= 10; ++delta) {
                Object below = this.getItem(mid + delta);
                if (below != null) {
                    return below;
                }

                Object above = this.getItem(mid - delta);
                if (above != null) {
                    return above;
                }
            }

            return null;
        }
    }

    @Nullable
    private Object getItem(int y) {
        // Before the first paint, or after a paint with no items or provider, rowItems is null and
        // no item is found.
        return this.rowItems != null && y >= 0 && y < this.rowItems.length ? this.rowItems[y] : null;
    }

    private void paintStripes(Event event) {
        if (this.items != null && this.colorProvider != null) {
            Point size = this.getSize();
            // Gives one map entry per pixel row except the last; for example, a height of 101
            // gives 100 rows.
            int numRows = Math.max(0, size.y - 1);
            // Pixel rows per data row; 100 pixel rows over 400 total rows gives a scale of 0.25.
            double scale = (double)numRows / this.totalRows;
            this.rowItems = new Object[numRows];
            Color[] startColors = new Color[numRows];
            Color[] endColors = new Color[numRows];
            Iterator itemIterator = this.items.iterator();

            while(itemIterator.hasNext()) {
                Object item = itemIterator.next();
                Color start = this.colorProvider.getStartColor(item);
                Color end = this.colorProvider.getEndColor(item);
                if (start != null && end != null) {
                    int startRow = this.colorProvider.getStartRow(item);
                    int endRow = this.colorProvider.getEndRow(item);
                    int startIndex;
                    int endIndex;
                    if (startRow == endRow) {
                        // A single-row item is widened to the two pixel rows mid-1 and mid, with
                        // mid kept in 1..numRows-1; for example, row 200 at scale 0.25 gives mid
                        // 50 and fills rows 49 and 50.
                        int mid = Math.min(Math.max(1, (int)(startRow * scale)), numRows - 1);
                        startIndex = mid - 1;
                        endIndex = mid + 1;
                    } else {
                        // Multi-row items round outward: rows 10..21 at scale 0.25 give
                        // floor(2.5)=2 and ceil(5.25)=6, filling pixel rows 2 to 5.
                        startIndex = (int)Math.floor(startRow * scale);
                        endIndex = (int)Math.ceil(endRow * scale);
                    }

                    startIndex = Math.max(0, startIndex);
                    endIndex = Math.min(endIndex, numRows);

                    for(int i = startIndex; i < endIndex; ++i) {
                        // The first item to claim a pixel row keeps it, both for color and for
                        // hit-testing.
                        if (startColors[i] == null) {
                            this.rowItems[i] = item;
                            startColors[i] = start;
                            endColors[i] = end;
                        }
                    }
                }
            }

            // On Windows every stripe is drawn one pixel lower than its map row.
            int offset = PlatformUtil.isWindows() ? 1 : 0;

            int y;
            int index;
            Color color;
            for(y = 0; y < numRows; ++y) {
                index = y - offset;
                if (index >= 0 && index < startColors.length && index < endColors.length) {
                    color = startColors[index];
                    if (color != null) {
                        event.gc.setForeground(color);
                        event.gc.drawLine(1, y, size.x - 3, y);
                        event.gc.setForeground(endColors[index]);
                        // The end color adds a lower edge; when the next row is also colored, only
                        // its right corner point is drawn, so adjacent stripes run together.
                        if (isNextRowColored(startColors, index)) {
                            event.gc.drawPoint(size.x - 2, y + 1);
                        } else {
                            event.gc.drawLine(2, y + 1, size.x - 2, y + 1);
                        }
                    }
                }
            }

            this.paintSelection(scale, size, event.gc, event.display);
        } else {
            // Without items or a provider, all stripe state is cleared, so later clicks and hovers
            // find nothing.
            this.items = null;
            this.colorProvider = null;
            this.rowItems = null;
        }
    }

    private void paintSelection(double scale, Point size, org.eclipse.swt.graphics.GC gc, Display display) {
        // Nothing is drawn for an empty selection or for a control under 5 pixels tall.
        if (this.selectionStart <= this.selectionEnd && size.y >= 5) {
            int startY = (int)(scale * this.selectionStart);
            int endY = (int)(scale * (this.selectionEnd + 1));
            int selSize = endY - startY;
            // A selection smaller than 5 pixels is grown to 5, centred on its midpoint and kept
            // inside the control.
            if (selSize < 5) {
                int position = (startY + endY) / 2;
                startY = MathUtil.clamp(0, position - 2, size.y - 5);
                selSize = 5;
            }

            // Keeps the rectangle's bottom edge within the control.
            int y = Math.min(startY, size.y - selSize);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            gc.drawRectangle(0, y, size.x - 1, selSize);
        }
    }

    private static boolean isNextRowColored(@NotNull Color[] rowColors, int y) {
        // False at the last row, where there is no next row.
        return y < rowColors.length - 1 && rowColors[y + 1] != null;
    }
}
