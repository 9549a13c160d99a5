package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives rich text piece by piece: plain text, line breaks and links, each link with the target
 * that a click on it hands back (an action id or a URL).
 */
public interface Visitor
{
    void append (@NotNull String text);

    /**
     * Ends the current line and adds {@code count - 1} empty lines, so 2 leaves one blank line.
     */
    void appendLineBreaks (int count);

    void appendLink (@NotNull String text, @NotNull String target);
}
