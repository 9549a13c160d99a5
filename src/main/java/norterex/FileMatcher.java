package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The Files view's filter: matches files whose path contains the text, ignoring case.
 */
final class FileMatcher {
    private final String text;

    FileMatcher(@NotNull String text) {
        this.text = text.toLowerCase(Locale.ROOT);
    }

    boolean matches(@NotNull FileItem file) {
        return file.getPath().getRelativePath().toLowerCase(Locale.ROOT).contains(text);
    }
}
