package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a job on the {@link TaskQueue}, e.g. for its log lines.
 */
public final class JobDescriptor {
    @NotNull
    private final String id;

    public JobDescriptor(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
