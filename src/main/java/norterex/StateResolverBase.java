package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sorts a list of entries into the shown ones and counts the hidden ones per group, by the
 * {@link DisplayState} a subclass resolves for each.
 */
public abstract class StateResolverBase {
    @NotNull
    protected abstract DisplayState resolve(@NotNull Object entry, @Nullable Object context);

    /**
     * Adds the shown entries to visible and, when collectAll is set, every entry to all; the
     * context goes to each {@link #resolve} call.
     */
    @NotNull
    public HiddenFileCounts resolveChanges(@NotNull FileListModel model, @NotNull List visible, @NotNull List all, boolean collectAll, @Nullable Map context) {
        int modified = 0;
        int unchanged = 0;
        int ignored = 0;
        for (Object entry : model.entries) {
            if (collectAll) {
                all.add(entry);
            }
            switch (resolve(entry, context)) {
                case visible: visible.add(entry); break;
                case invisible_modified: modified++; break;
                case invisible_unchanged: unchanged++; break;
                case invisible_ignored: ignored++; break;
            }
        }
        return HiddenFileCounts.of(modified, unchanged, ignored);
    }
}
