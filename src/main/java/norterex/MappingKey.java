package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key of a mapping entry, e.g. {@code wndLog.mnu"Open"}: plain parts outside double quotes and
 * escaped texts between them. A master entry may list older keys it replaces.
 */
final class MappingKey {
    private final @NotNull String key;
    private final @NotNull String keyString;
    private final @Nullable Set<String> oldKeys;

    private MappingKey (@NotNull String key, @NotNull String keyString, @Nullable Set<String> oldKeys) {
        this.key = key;
        this.keyString = keyString;
        this.oldKeys = oldKeys;
    }

    /**
     * Parses a key in its escaped form.
     * @throws IllegalArgumentException if the key is malformed
     */
    static @NotNull MappingKey parse (@NotNull String s) {
        return parse (s, null);
    }

    /**
     * @param oldKeys escaped keys this one replaces, null if there are none
     * @throws IllegalArgumentException if the key is malformed
     */
    static @NotNull MappingKey parse (@NotNull String s, @Nullable Set<String> oldKeys) {
        if (s.isEmpty()) {
            throw new IllegalArgumentException ("Empty key");
        }
        if (s.startsWith ("#") || Character.isWhitespace (s.charAt (0))) {
            throw new IllegalArgumentException ("Key must not start with '" + s.charAt (0) + "': " + s);
        }
        StringBuilder raw = new StringBuilder();
        StringBuilder canonical = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt (i);
            if (c == '"') {
                int end = findClosingQuote (s, i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException ("Missing closing quote: " + s);
                }
                String text;
                try {
                    text = Escaper.unescape (s.substring (i + 1, end));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException (e.getMessage() + " in quoted text: " + s);
                }
                raw.append ('"').append (text).append ('"');
                canonical.append ('"').append (Escaper.escape (text, true)).append ('"');
                i = end + 1;
            }
            else {
                if ((c < 0x20) || (c == 0x7f) || (c == '=') || (c == '|') || (c == '\\')) {
                    throw new IllegalArgumentException ("Invalid character '" + Escaper.escape (String.valueOf (c), false)
                            + "' outside quotes: " + s);
                }
                raw.append (c);
                canonical.append (c);
                i++;
            }
        }
        return new MappingKey (raw.toString(), canonical.toString(),
                (oldKeys != null) ? Collections.unmodifiableSet (oldKeys) : null);
    }

    /**
     * Checks that a key in its escaped form can be written to a mapping file and read back.
     */
    static void validate (@NotNull String s) throws IOException {
        try {
            parse (s);
        } catch (IllegalArgumentException e) {
            throw new IOException ("Invalid mapping key: " + e.getMessage(), e);
        }
    }

    /**
     * Index of the double quote that closes a quoted text starting at from, or -1.
     */
    static int findClosingQuote (@NotNull String s, int from) {
        for (int i = from; i < s.length(); i++) {
            char c = s.charAt (i);
            if (c == '\\') {
                i++;
            }
            else if (c == '"') {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the key with its quoted texts as they are, as built by {@link Internationalization}
     */
    @NotNull String getKey() {
        return key;
    }

    /**
     * @return the canonical escaped form, as written to mapping files
     */
    @NotNull String toKeyString() {
        return keyString;
    }

    /**
     * @return escaped keys this one replaces, null if none are listed
     */
    @Nullable Set<String> getOldKeys() {
        return oldKeys;
    }

    @Override
    public String toString() {
        return keyString;
    }
}
