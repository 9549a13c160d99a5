package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the link under a point of a {@link StyledText} whose link ranges carry their target in
 * {@link StyleRange#data}, as {@link RichTextStyler} makes them.
 */
final class LinkHitTest
{
    /**
     * @return the target of the link at the point (control coordinates), or {@code null} if the
     * point is over no link
     */
    static @Nullable String getLinkAt (@NotNull StyledText text, int x, int y)
    {
        int offset = text.getOffsetAtPoint(new Point(x, y));
        if (offset < 0) {
            return null;
        }
        StyleRange range = text.getStyleRangeAtOffset(offset);
        return range != null && range.data instanceof String ? (String)range.data : null;
    }
}
