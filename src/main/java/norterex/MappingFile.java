package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A translation mapping, read from a UTF-8 text file with one entry per line:
 * {@code key[|oldKey...][=value]}. Empty lines and lines starting with '#' are skipped.
 */
final class MappingFile {
    private static final String OLD_KEY_SEPARATOR = "|";

    /**
     * escaped key -&gt; value
     */
    private final Map<String, MappingValue> values = new TreeMap<>();
    /**
     * raw key -&gt; value
     */
    private final Map<String, MappingValue> rawValues = new HashMap<>();

    private MappingFile() {
    }

    static @NotNull MappingFile empty() {
        return new MappingFile();
    }

    /**
     * Reads a mapping; the stream is left open.
     * @param is the mapping, null for a missing resource
     */
    static @NotNull MappingFile read (@Nullable InputStream is) throws IOException {
        if (is == null) {
            throw new IOException ("Missing mapping resource.");
        }
        MappingFile mapping = new MappingFile();
        BufferedReader reader = new BufferedReader (new InputStreamReader (is, StandardCharsets.UTF_8));
        int lineNo = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineNo++;
            if ((lineNo == 1) && line.startsWith ("\uFEFF")) {
                line = line.substring (1);
            }
            if (line.isBlank() || line.startsWith ("#")) {
                continue;
            }
            try {
                mapping.add (parseLine (line));
            } catch (IllegalArgumentException e) {
                throw new IOException ("Line " + lineNo + ": " + e.getMessage(), e);
            }
        }
        return mapping;
    }

    static @NotNull MappingFile readFile (@NotNull File file) throws IOException {
        try (InputStream is = new FileInputStream (file)) {
            return read (is);
        } catch (IOException e) {
            throw new IOException (file + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes all entries of mapping, sorted by key, in the form {@link #read} reads.
     */
    static void save (@NotNull File file, @NotNull MappingFile mapping) throws IOException {
        try (PrintWriter pw = createWriter (file)) {
            for (MappingValue value : mapping.values.values()) {
                StringBuilder line = new StringBuilder (value.getKey().toKeyString());
                Set<String> oldKeys = value.getKey().getOldKeys();
                if (oldKeys != null) {
                    for (String oldKey : oldKeys) {
                        line.append (OLD_KEY_SEPARATOR).append (oldKey);
                    }
                }
                appendValue (line, value.getText());
                pw.println (line);
            }
            checkError (pw, file);
        }
    }

    /**
     * Writes a map of escaped keys to escaped texts, sorted by key, while holding the map's lock.
     */
    static void saveMap (@NotNull File file, @NotNull Map<?, ?> map) throws IOException {
        synchronized (map) {
            writeMap (file, map, null);
        }
    }

    /**
     * Writes a map of escaped keys to escaped texts (null for an entry without value), sorted by key.
     * @param comment written as '#' line at the top, if not null
     */
    static void writeMap (@NotNull File file, @NotNull Map<?, ?> map, @Nullable String comment) throws IOException {
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sorted.put (String.valueOf (entry.getKey()), entry.getValue());
        }
        try (PrintWriter pw = createWriter (file)) {
            if (comment != null) {
                for (String commentLine : comment.split ("\r?\n")) {
                    pw.println ("# " + commentLine);
                }
            }
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                StringBuilder line = new StringBuilder (entry.getKey());
                Object value = entry.getValue();
                appendValue (line, (value != null) ? value.toString() : null);
                pw.println (line);
            }
            checkError (pw, file);
        }
    }

    static @NotNull List<String> sortedKeys (@NotNull Collection<String> keys) {
        return (List<String>) CollectionUtils.sorted (keys);
    }

    /**
     * Checks a master mapping: no entry may list an old key that is still a key of its own.
     */
    static void verify (@NotNull MappingFile mapping) throws IOException {
        List<String> errors = new ArrayList<>();
        for (MappingValue value : mapping.values.values()) {
            Set<String> oldKeys = value.getKey().getOldKeys();
            if (oldKeys == null) {
                continue;
            }
            for (String oldKey : oldKeys) {
                if (mapping.values.containsKey (oldKey)) {
                    errors.add (value.getKey() + ": old key " + oldKey + " is still in use");
                }
            }
        }
        if (!errors.isEmpty()) {
            throw new IOException ("Invalid mapping: " + String.join ("; ", errors));
        }
    }

    /**
     * @return the escaped keys, sorted
     */
    @NotNull Set<String> getKeys() {
        return Collections.unmodifiableSet (values.keySet());
    }

    /**
     * @param key escaped key
     */
    @Nullable MappingKey getKey (@NotNull String key) {
        MappingValue value = values.get (key);
        return (value != null) ? value.getKey() : null;
    }

    @Nullable MappingValue getValue (@NotNull MappingKey key) {
        return values.get (key.toKeyString());
    }

    /**
     * @param key escaped key
     */
    @Nullable MappingValue findValue (@NotNull String key) {
        return values.get (key);
    }

    /**
     * The entry that applies to a key in any window: for a key in a window, e.g.
     * {@code wndLog.mnu"Open"}, the entry without the window part ({@code mnu"Open"}) if there is
     * one, else the entry of the key itself.
     * @param key raw key
     */
    @Nullable MappingValue getDefaultValue (@NotNull String key) {
        if (key.startsWith (ElementKind.window.abbreviation)) {
            for (int dot = key.indexOf ('.'); dot >= 0; dot = key.indexOf ('.', dot + 1)) {
                MappingValue value = rawValues.get (key.substring (dot + 1));
                if (value != null) {
                    return value;
                }
            }
        }
        return rawValues.get (key);
    }

    /**
     * Looks up the text of a key: its own entry, else the entry for the key of defValue, else
     * the entry of the first old key of defValue's key found.
     * @param key raw key
     * @param defValue entry of the master mapping that applies to key, may be null
     * @param text English text, returned for an entry without value
     * @return the text, null if this mapping has none for key
     */
    @Nullable String translate (@NotNull String key, @Nullable MappingValue defValue, @NotNull String text) {
        MappingValue value = rawValues.get (key);
        if ((value == null) && (defValue != null)) {
            value = rawValues.get (defValue.getKey().getKey());
            Set<String> oldKeys = defValue.getKey().getOldKeys();
            if ((value == null) && (oldKeys != null)) {
                for (String oldKey : oldKeys) {
                    value = values.get (oldKey);
                    if (value != null) {
                        break;
                    }
                }
            }
        }
        return (value != null) ? value.getDisplayText (text) : null;
    }

    private void add (@NotNull MappingValue value) {
        String keyString = value.getKey().toKeyString();
        if (values.containsKey (keyString)) {
            throw new IllegalArgumentException ("Duplicate key " + keyString);
        }
        values.put (keyString, value);
        rawValues.put (value.getKey().getKey(), value);
    }

    /**
     * Splits a line at the '|' and '=' outside double quotes into key, old keys and value.
     */
    private static @NotNull MappingValue parseLine (@NotNull String line) {
        List<String> keys = new ArrayList<>();
        String text = null;
        int start = 0;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt (i);
            if (c == '"') {
                int end = MappingKey.findClosingQuote (line, i + 1);
                if (end < 0) {
                    throw new IllegalArgumentException ("Missing closing quote");
                }
                i = end;
            }
            else if (c == '|') {
                keys.add (line.substring (start, i));
                start = i + 1;
            }
            else if (c == '=') {
                text = line.substring (i + 1);
                keys.add (line.substring (start, i));
                start = -1;
                break;
            }
        }
        if (start >= 0) {
            keys.add (line.substring (start));
        }
        Set<String> oldKeys = null;
        if (keys.size() > 1) {
            oldKeys = new LinkedHashSet<>();
            for (String oldKey : keys.subList (1, keys.size())) {
                oldKeys.add (MappingKey.parse (oldKey).toKeyString());
            }
        }
        return new MappingValue (MappingKey.parse (keys.get (0), oldKeys), text);
    }

    private static void appendValue (@NotNull StringBuilder line, @Nullable String text) {
        if (text != null) {
            line.append ('=').append (text);
        }
    }

    private static @NotNull PrintWriter createWriter (@NotNull File file) throws IOException {
        return new PrintWriter (new OutputStreamWriter (new FileOutputStream (file), StandardCharsets.UTF_8));
    }

    private static void checkError (@NotNull PrintWriter pw, @NotNull File file) throws IOException {
        if (pw.checkError()) {
            throw new IOException ("Could not write " + file);
        }
    }
}
