package norterex;

import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.jetbrains.annotations.NotNull;

/**
 * What an apply takes over: the hunks (one, or all of the comparison) between the two sides.
 */
public final class ApplyOptions {
    @NotNull
    private final List<Edit> hunks;

    public ApplyOptions(@NotNull List<Edit> hunks) {
        this.hunks = hunks;
    }

    @NotNull
    public List<Edit> getHunks() {
        return hunks;
    }
}
