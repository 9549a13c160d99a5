/*
 * Holds one process-wide flag that chooses between paired strings: selectValue returns the second
 * string of each pair once setAlternateEnabled has turned the flag on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AlternateStrings {
    private static boolean useAlternateValues;

    public static boolean isAlternateEnabled() {
        return useAlternateValues;
    }

    public static void setAlternateEnabled(boolean value) {
        // Asserts the flag is still off, so it is set only while unset.
        Assertions.assertTrue(!useAlternateValues);
        useAlternateValues = value;
    }

    @NotNull
    public static String selectValue(@NotNull String value, @NotNull String alternate) {
        if (useAlternateValues) {
            return alternate;
        } else {
            return value;
        }
    }
}
