package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Value of a mapping entry. An entry without a value stands for the English text unchanged.
 */
final class MappingValue {
    private final @NotNull MappingKey key;
    private final @Nullable String text;
    private final @Nullable String unescapedText;

    /**
     * @param text escaped text as in the mapping file, null for an entry without value
     * @throws IllegalArgumentException if text is not properly escaped
     */
    MappingValue (@NotNull MappingKey key, @Nullable String text) {
        this.key = key;
        this.text = text;
        this.unescapedText = (text != null) ? Escaper.unescape (text) : null;
    }

    @NotNull MappingKey getKey() {
        return key;
    }

    /**
     * @return the escaped text as written to mapping files, null for an entry without value
     */
    @Nullable String getText() {
        return text;
    }

    /**
     * @return the text to show, englishText for an entry without value
     */
    @NotNull String getDisplayText (@NotNull String englishText) {
        return (unescapedText != null) ? unescapedText : englishText;
    }
}
