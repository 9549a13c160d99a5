package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Writes file paths for the user and for ids: absolute, without a trailing separator.
 */
public final class PathFormatter {
    private PathFormatter() {
    }

    /**
     * @param abbreviateHome whether a path inside the user's home starts with "~" instead of the
     *                       home directory
     */
    @NotNull
    public static String format(@NotNull File file, boolean abbreviateHome) {
        final String path = FileUtil.withoutTrailingSeparator(file.getAbsolutePath());
        if (abbreviateHome) {
            final String home = FileUtil.withoutTrailingSeparator(Settings.USER_HOME);
            if (path.equals(home)) {
                return "~";
            }
            if (path.startsWith(home + File.separator)) {
                return "~" + path.substring(home.length());
            }
        }
        return path;
    }
}
