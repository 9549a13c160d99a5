package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Escapes texts for the line-based mapping files: backslash, line breaks, tabs and other control
 * characters, and inside a key's quotes also the double quote.
 */
final class Escaper {
    private Escaper() {
    }

    /**
     * @param text text as shown
     * @param quoted true for a text between the double quotes of a key, false for a value
     * @return the text with '\' as "\\", line feed as "\n", carriage return as "\r", tab as "\t",
     * other control characters as backslash, "u" and four hex digits and, if quoted, '"' as "\""
     */
    static @NotNull String escape (@NotNull String text, boolean quoted) {
        StringBuilder sb = new StringBuilder (text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt (i);
            switch (c) {
            case '\\':
                sb.append ("\\\\");
                break;
            case '\n':
                sb.append ("\\n");
                break;
            case '\r':
                sb.append ("\\r");
                break;
            case '\t':
                sb.append ("\\t");
                break;
            case '"':
                sb.append (quoted ? "\\\"" : "\"");
                break;
            default:
                if ((c < 0x20) || (c == 0x7f)) {
                    sb.append (String.format ("\\u%04x", (int) c));
                }
                else {
                    sb.append (c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reverses {@link #escape} for either form.
     * @throws IllegalArgumentException for a raw control character or an unknown or cut escape
     */
    static @NotNull String unescape (@NotNull String escaped) {
        StringBuilder sb = new StringBuilder (escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt (i);
            if ((c < 0x20) || (c == 0x7f)) {
                throw new IllegalArgumentException ("Unescaped control character at " + i);
            }
            if (c != '\\') {
                sb.append (c);
                continue;
            }
            if (i + 1 >= escaped.length()) {
                throw new IllegalArgumentException ("Incomplete escape at end");
            }
            char e = escaped.charAt (++i);
            switch (e) {
            case '\\':
            case '"':
                sb.append (e);
                break;
            case 'n':
                sb.append ('\n');
                break;
            case 'r':
                sb.append ('\r');
                break;
            case 't':
                sb.append ('\t');
                break;
            case 'u':
                if (i + 4 >= escaped.length()) {
                    throw new IllegalArgumentException ("Incomplete \\u escape at " + (i - 1));
                }
                int code = 0;
                for (int k = i + 1; k <= i + 4; k++) {
                    int digit = Character.digit (escaped.charAt (k), 16);
                    if (digit < 0) {
                        throw new IllegalArgumentException ("Invalid \\u escape at " + (i - 1));
                    }
                    code = (code << 4) | digit;
                }
                sb.append ((char) code);
                i += 4;
                break;
            default:
                throw new IllegalArgumentException ("Unknown escape '\\" + e + "' at " + (i - 1));
            }
        }
        return sb.toString();
    }
}
