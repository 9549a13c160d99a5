package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The status entries a {@link StateResolverBase} sorts into shown and hidden ones.
 */
public final class FileListModel {
    final List entries;

    public FileListModel(@NotNull List entries) {
        this.entries = entries;
    }
}
