/*
 * Accepts runnables to run later, either for one root directory or globally.
 */
package norterex;

import java.io.File;

public interface TaskScheduler {
    void scheduleForRoot(File root, Runnable task, IdleLevel idleLevel);

    void scheduleGlobal(Runnable task);

    void unscheduleGlobal(Runnable task);
}
