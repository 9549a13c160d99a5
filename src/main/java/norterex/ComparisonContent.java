package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The two sides a changes row loads, base first, each null when the file is absent there, and
 * whether the anchor file was too large to read.
 */
public final class ComparisonContent {
    @Nullable
    private final StreamSource base;
    @Nullable
    private final StreamSource anchor;
    private final boolean sizeLimitExceeded;

    public ComparisonContent(@Nullable StreamSource base, @Nullable StreamSource anchor, boolean showChangesOfRevision, boolean baseUsesWorkingCopyPath,
                             boolean newAdded, boolean sizeLimitExceeded) {
        this.base = base;
        this.anchor = anchor;
        this.sizeLimitExceeded = sizeLimitExceeded;
    }

    @Nullable
    public StreamSource getBase() {
        return base;
    }

    @Nullable
    public StreamSource getAnchor() {
        return anchor;
    }

    public boolean isSizeLimitExceeded() {
        return sizeLimitExceeded;
    }
}
