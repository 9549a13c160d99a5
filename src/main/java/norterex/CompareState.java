package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The compare panel's state an action starts from: both sides' settings, whether the anchor is the
 * index, and whether the right side has the focus.
 */
public final class CompareState {
    public CompareState(@NotNull SideSettings left, @NotNull SideSettings right, boolean afterMode, boolean rightFocused) {
    }
}
