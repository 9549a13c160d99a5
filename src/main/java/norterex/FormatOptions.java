package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * How the views format values: the date format of dates shown in compared content.
 */
public final class FormatOptions {
    @NotNull
    private final DateFormat dateFormat;

    public FormatOptions(@NotNull DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @NotNull
    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
