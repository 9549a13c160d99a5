/*
 * Immutable pair of when a frame went idle and why. BackgroundTaskManager replaces it rather than
 * changing it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class IdleStatus {
    private final long time;
    private final IdleLevel level;

    public IdleStatus(long time, @NotNull IdleLevel level) {
        this.time = time;
        this.level = level;
    }

    public long getTime() {
        return this.time;
    }

    @NotNull
    public IdleLevel getLevel() {
        return this.level;
    }
}
