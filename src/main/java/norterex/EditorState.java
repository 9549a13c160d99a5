package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Whether a changes view may change files (apply and stage); a read-only log panel clears it.
 */
public final class EditorState {
    @NotNull
    private final Runnable onChange;
    private boolean editable = true;

    EditorState(@NotNull Runnable onChange) {
        this.onChange = onChange;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        onChange.run();
    }
}
