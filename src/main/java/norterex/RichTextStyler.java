package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Collects rich text into plain text plus link ranges, and turns the links into underlined style
 * ranges of a {@link StyledText} whose link target is kept in {@link StyleRange#data}.
 */
public final class RichTextStyler
    implements Visitor
{
    /**
     * A link in rich text source: {@code <a href="target">text</a>} (single or double quotes).
     */
    private static final Pattern LINK = Pattern.compile("<a\\s+href\\s*=\\s*([\"'])(.*?)\\1\\s*>(.*?)</a>",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Passes rich text source to the visitor: anchors become links, everything else stays text.
     */
    public static void render (@NotNull String richText, @NotNull Visitor visitor)
    {
        Matcher m = LINK.matcher(richText);
        int pos = 0;
        while (m.find()) {
            if (m.start() > pos) {
                visitor.append(richText.substring(pos, m.start()));
            }
            visitor.appendLink(m.group(3), m.group(2));
            pos = m.end();
        }
        if (pos < richText.length()) {
            visitor.append(richText.substring(pos));
        }
    }

    private final StringBuilder text = new StringBuilder();
    private final List<Link> links = new ArrayList<>();

    @Override
    public void append (@NotNull String text)
    {
        this.text.append(text);
    }

    @Override
    public void appendLineBreaks (int count)
    {
        for (int i = 0; i < count; i++) {
            text.append('\n');
        }
    }

    @Override
    public void appendLink (@NotNull String text, @NotNull String target)
    {
        links.add(new Link(this.text.length(), text.length(), target));
        this.text.append(text);
    }

    /**
     * The collected text without markup.
     */
    public @NotNull String getText ()
    {
        return text.toString();
    }

    /**
     * One underlined range in the control's link colour per link, in text order.
     */
    public @NotNull StyleRange[] createStyleRanges (@NotNull Control control)
    {
        Color color = control.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
        StyleRange[] ranges = new StyleRange[links.size()];
        for (int i = 0; i < ranges.length; i++) {
            Link link = links.get(i);
            StyleRange range = new StyleRange(link.start, link.length, color, null);
            range.underline = true;
            range.underlineStyle = SWT.UNDERLINE_LINK;
            range.data = link.target;
            ranges[i] = range;
        }
        return ranges;
    }

    /**
     * Shows the hand cursor while the mouse is over one of the text's links.
     */
    public void applyTo (@NotNull StyledText text)
    {
        if (links.isEmpty()) {
            return;
        }
        Listener listener = event -> {
            boolean overLink = LinkHitTest.getLinkAt(text, event.x, event.y) != null;
            text.setCursor(overLink ? text.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
        };
        text.addListener(SWT.MouseMove, listener);
    }

    private static final class Link
    {
        final int start;
        final int length;
        final String target;

        Link (int start, int length, String target)
        {
            this.start = start;
            this.length = length;
            this.target = target;
        }
    }
}
