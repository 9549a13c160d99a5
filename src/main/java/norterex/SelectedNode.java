package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * What is selected in the log: the anchor whose files the Files view shows.
 */
public final class SelectedNode {
    private final Anchor anchor;

    public SelectedNode(@NotNull Anchor anchor) {
        this.anchor = anchor;
    }

    @NotNull
    public Anchor getAnchor() {
        return anchor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectedNode && Objects.equals(((SelectedNode) o).anchor, anchor);
    }

    @Override
    public int hashCode() {
        return anchor.hashCode();
    }
}
