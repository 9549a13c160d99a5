package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A submodule's version change: its text, ordered by how far the checked-out commit moved
 * (the order), for example "new commits".
 */
public final class Version implements Comparable<Version> {
    private final String text;
    private final int order;

    public Version(@NotNull String text, int order) {
        this.text = text;
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(@NotNull Version other) {
        return text.compareTo(other.text);
    }

    @Override
    public String toString() {
        return text;
    }
}
