package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A mapping key of a translated element, both with the raw texts and in the escaped form used in
 * mapping files.
 */
final class TranslationKey {
    /**
     * The key with its quoted texts as they are.
     */
    final @NotNull String key;
    /**
     * The key with its quoted texts escaped, as written to mapping files.
     */
    final @NotNull String escapedKey;

    TranslationKey (@NotNull String key, @NotNull String escapedKey) {
        this.key = key;
        this.escapedKey = escapedKey;
    }

    @Override
    public String toString() {
        return escapedKey;
    }
}
