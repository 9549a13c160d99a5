package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The titles of the Log window's panels and views.
 */
final class TitleStrings {
    private TitleStrings() {
    }

    /**
     * The title of the commits panel.
     */
    @NotNull
    static String title() {
        return "Commits";
    }

    @NotNull
    static String getBaseTitle() {
        return "Files";
    }

    @NotNull
    static String getIndexTitle() {
        return "Files (Index)";
    }

    @NotNull
    static String getWorkingTreeTitle() {
        return "Files (Working Tree)";
    }

    /**
     * The Changes view's title: the file's name, its path when that differs, and the description.
     */
    @NotNull
    static String buildTitle(@NotNull String fileName, @NotNull String file, @Nullable String description) {
        final String title = file.equals(fileName) ? fileName : fileName + " (" + file + ")";
        return description != null ? title + " - " + description : title;
    }
}
