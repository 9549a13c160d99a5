package norterex;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * How a path's work tree stands against the index, with git's status letter.
 */
public enum WorkingTreeStatus {
    UNMODIFIED(' '),
    MODIFIED('M'),
    MISSING('D'),
    TYPE_CHANGED('T'),
    CONFLICT('U'),
    UNVERSIONED('?'),
    IGNORED('!'),
    ASSUME_UNCHANGED('h'),
    SKIPPED('S');

    /**
     * The states of paths git does not track.
     */
    public static final Set<WorkingTreeStatus> UNVERSIONED_STATES = Collections.unmodifiableSet(EnumSet.of(UNVERSIONED, IGNORED));

    private final char symbol;

    WorkingTreeStatus(final char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    /**
     * Whether git's status would show no work-tree change: unmodified, assumed unchanged or not
     * checked out.
     */
    public static boolean isUnmodified(@Nullable final WorkingTreeStatus state) {
        return state == UNMODIFIED || state == ASSUME_UNCHANGED || state == SKIPPED;
    }
}
