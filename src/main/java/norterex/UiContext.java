package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the log window's views share for showing values: the format options.
 */
public final class UiContext {
    @NotNull
    private final FormatOptions formats;

    public UiContext(@NotNull FormatOptions formats) {
        this.formats = formats;
    }

    @NotNull
    public FormatOptions getFormats() {
        return formats;
    }
}
