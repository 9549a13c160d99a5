/*
 * Holds one side's text and which side it is. lines splits any text so that joining its pieces
 * gives the text back.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The content of one side of a comparison, split into lines that keep their line ends.
 */
public final class DocumentContent {
    @NotNull
    private final String text;
    private final boolean left;

    public DocumentContent(@NotNull String text, boolean left) {
        this.text = text;
        this.left = left;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isLeft() {
        return left;
    }

    @NotNull
    public static List<String> lines(@NotNull String text) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        // Only '\n' splits, so "\r\n" stays at a line's end. "a\nb" gives ["a\n","b"], "a\n" gives
        // just ["a\n"], and empty text gives an empty list.
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', start)) {
            lines.add(text.substring(start, i + 1));
            start = i + 1;
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines;
    }
}
