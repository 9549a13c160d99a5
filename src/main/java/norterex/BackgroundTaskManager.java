/*
 * Holds runnables until the frames showing their root have been idle for a set delay, then runs
 * them in batches on a BackgroundExecutor. rootRegistry links each root directory to its
 * registered frames, and frameLevels maps each registered frame to an IdleStatus, or to null while
 * the frame is active. ShellActivationListener passes focus and minimize changes into
 * setIdleLevel, which calls processTasks. processTasks runs a root's tasks once all its frames are
 * idle and global tasks once every frame is, then rearms the IdleTimer.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class BackgroundTaskManager implements TaskScheduler {
    /**
     * Starts with no roots, frames or tasks. The shell listener is attached later through
     * UiThread.asyncExec, so frame levels only begin to change after that callback has run.
     */
    public BackgroundTaskManager(@NotNull BackgroundExecutor executor) {
        {
            this.rootRegistry = MultiMap.create();
            this.globalTasks = new ArrayList();
            this.rootTasks = new HashMap();
            this.frameLevels = new HashMap();
            this.listeners = new ArrayList();
            this.executor = executor;
            this.idleTimer = new IdleTimer(this, false);
            this.shellListener = new ShellActivationListener(this);
            UiThread.asyncExec(() -> UiThread.addShellActivationListener(this.shellListener));
        }
    }

    /******************************************************************************************************************
     * STATICS
     *****************************************************************************************************************/

    private static final IntProperty idleDelayProperty = new @QPropDescI(alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds", key = "backgroundTasks.idleDelay", def = 300, needsRestart = false, desc = "The duration in seconds after which NorteRex will be considered" +
            " idle and certain background tasks will be started.") IdleDelayProperty();

    static final Logger log = LoggerFactory.getLogger("norterex.backgroundTask");

    /**
     * Global task storage.
     */
    private final MultiMap rootRegistry;
    /**
     * Runnables that wait until every registered frame is idle. scheduleGlobal keeps each one at
     * most once, and processTasks clears the list when it hands them off.
     */
    private final List globalTasks;
    /**
     * Maps a root File to its list of pending runnables. The entry goes away when its tasks are
     * run or when the root's last frame is unregistered.
     */
    private final Map rootTasks;
    /**
     * Maps each registered frame to its IdleStatus, or to null while the frame is active or its
     * level is not yet known. The key set is the set of registered frames.
     */
    final Map frameLevels;

    /**
     * Timer for idle detection.
     */
    private final PeriodicTask idleTimer;
    /**
     * Last time global tasks were run. These are run at most once every idle duration.
     */
    private long lastGlobalRun;

    private final BackgroundExecutor executor;
    private final ShellActivationListener shellListener;
    private final List listeners;

    @Override
    public synchronized void scheduleForRoot(File root, Runnable task, IdleLevel idleLevel) {
        log.trace("Scheduling " + task + " for " + root + " at level " + idleLevel + ".");

        List tasks = (List) this.rootTasks.get(root);
        if (tasks == null) {
            tasks = new ArrayList();
            this.rootTasks.put(root, tasks);
        }
        tasks.add(task);

        this.processTasks();
    }

    @Override
    public synchronized void scheduleGlobal(Runnable task) {
        log.trace("Scheduling " + task);

        if (!this.globalTasks.contains(task)) {
            this.globalTasks.add(task);
        }

        this.processTasks();
    }

    @Override
    public synchronized void unscheduleGlobal(Runnable task) {
        log.trace("Unscheduling " + task);
        this.globalTasks.remove(task);
    }

    public synchronized void ensureRegistered(File root, RepositoryFrame frame) {
        if (!this.getRootsFor(frame).contains(root)) {
            this.register(root, frame);
        }
    }

    /**
     * The first root registered for a frame adds the frame with a null status, which counts as
     * active, and asks the UI thread for its real level. If the frame already had roots, it keeps
     * its status and the tasks are processed again, since the new root's frames may all be idle
     * already.
     */
    public synchronized void register(File root, RepositoryFrame frame) {
        log.trace("Registering " + root + " for " + frame + ".");
        Assertions.assertTrue(!this.rootRegistry.get(root).contains(frame));

        boolean isNew = !this.hasRegisteredRoots(frame);
        this.rootRegistry.put(root, frame);
        if (!isNew) {
            this.processTasks();
        } else {
            log.trace("  ... frame is new, installing listeners.");
            this.frameLevels.put(frame, null);

            // The callback runs later on the UI thread, outside this method's lock. It takes the
            // lock itself and skips frames whose shell is already disposed or that were
            // unregistered meanwhile.
            UiThread.asyncExec(() -> {
                        synchronized (this) {
                            if (frame.getShell().isDisposed() || !this.frameLevels.containsKey(frame)) {
                                return;
                            }

                            // setIdleLevel only processes when the level changes, so the explicit
                            // call below covers a frame that stays active.
                            this.setIdleLevel(frame, this.shellListener.getLevelFor(frame));
                            this.processTasks();
                        }
                    },
                    frame);
        }
    }

    public synchronized void unregisterIfRegistered(File root,
                                                    RepositoryFrame frame) {
        if (this.getRootsFor(frame).contains(root)) {
            this.unregister(root, frame);
        }
    }

    /**
     * When a root loses its last frame, its pending tasks are dropped without running. When a
     * frame loses its last root, it leaves frameLevels and no longer holds back global tasks.
     * Processing afterwards lets any work that was waiting only on this frame run.
     */
    public synchronized void unregister(File root,
                                        RepositoryFrame frame) {
        log.trace("Unregistering " + root + " for " + frame + ".");
        Assertions.assertTrue(this.rootRegistry.get(root).contains(frame));
        Assertions.assertTrue(this.frameLevels.containsKey(frame));

        this.rootRegistry.remove(root, frame);
        if (this.rootRegistry.get( root ).isEmpty()) {
            log.trace("  ... removing all tasks for root.");
            this.rootTasks.remove( root );
        }

        if (!this.hasRegisteredRoots(frame)) {
            log.trace("  ... frame is obsolete, removing.");

            this.frameLevels.remove(frame);
        }

        this.processTasks();
    }

    public synchronized void unregisterAll( RepositoryFrame frame) {
        Iterator rootIterator = this.getRootsFor(frame).iterator();

        while (rootIterator.hasNext()) {
            File root = (File) rootIterator.next();
            this.unregister(root, frame);
        }

    }

    public void addTasksExecutedListener( @NotNull TasksExecutedListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    private Set getRootsFor(RepositoryFrame frame) {
        Set result = new HashSet();
        Iterator rootIterator = this.rootRegistry.keySet().iterator();

        while (rootIterator.hasNext()) {
            File root = (File) rootIterator.next();
            if (this.rootRegistry.get(root).contains(frame)) {
                result.add(root);
            }
        }

        return result;
    }

    /**
     * This method is not synchronized itself; every caller shown holds the manager lock. Every
     * path ends by rearming or stopping the timer.
     */
    final void processTasks() {
        log.trace("Processing tasks");
        long now = System.currentTimeMillis();
        int idleDelay = this.getIdleDelayMillis();

        //Collect all idle frames
        Set idleFrames = new HashSet();
        Set frames = this.frameLevels.keySet();
        Iterator frameIterator = frames.iterator();

        while (frameIterator.hasNext()) {
            RepositoryFrame frame = (RepositoryFrame) frameIterator.next();
            IdleStatus status = (IdleStatus) this.frameLevels.get(frame);
            // A null status is an active frame and is never idle. With the default delay of 300 s,
            // a frame whose status time is T counts as idle from now = T + 300000 ms onward.
            if (status != null && status.getTime() <= now - idleDelay) {
                idleFrames.add(frame);
            }
        }

        if (idleFrames.isEmpty()) {
            log.trace(" ... no idle frames.");
            this.reconfigureTimer();
        } else {
            //Collect all tasks for idle frames
            List tasksToRun = new ArrayList();

            //Process global tasks
            if (idleFrames.containsAll(frames) && this.lastGlobalRun < now - idleDelay) {
                // lastGlobalRun is stamped even when the list is empty, so a global task scheduled
                // right after waits more than a full delay. It starts at zero, so the first pass
                // with every frame idle qualifies.
                log.trace(" ... all frames idle, processing global tasks.");
                tasksToRun.addAll(this.globalTasks);
                this.globalTasks.clear();
                this.lastGlobalRun = now;
            }

            //For each root whose frames are all idle, process its tasks
            Iterator rootIterator = this.rootRegistry.keySet().iterator();

            while (rootIterator.hasNext()) {
                File root = (File) rootIterator.next();
                Set rootFrames = this.rootRegistry.get(root);
                if (idleFrames.containsAll(rootFrames)) {
                    //Run root-local tasks
                    List tasks = (List) this.rootTasks.remove(root);
                    if (tasks != null) {
                        tasksToRun.addAll(tasks);
                    }

                    //Reset the idle timestamps for all affected frames
                    Iterator rootFrameIterator = rootFrames.iterator();

                    while (rootFrameIterator.hasNext()) {
                        RepositoryFrame frame = (RepositoryFrame) rootFrameIterator.next();
                        IdleStatus frameStatus = (IdleStatus) this.frameLevels.get(frame);
                        // Only roots that actually had tasks restart their frames' idle clocks,
                        // and the level is kept. idleFrames was fixed before this loop, so other
                        // roots in this pass still run. A frame idle since T that runs tasks at T
                        // + 300 s next qualifies at T + 600 s.
                        if (frameStatus != null && tasks != null) {
                            this.frameLevels.put(frame, new IdleStatus(now, frameStatus.getLevel()));
                        }
                    }
                }
            }

            if (tasksToRun.isEmpty()) {
                log.trace(" ... no idle tasks.");
                this.reconfigureTimer();
            } else {
                log.trace(" ... idle tasks: " + tasksToRun);
                // Tasks run via the executor, outside this lock. Listeners are told only after
                // the whole batch has run.
                this.executor.execute(() -> {
                    Iterator iterator = tasksToRun.iterator();

                    while (iterator.hasNext()) {
                        Runnable idleTask = (Runnable) iterator.next();
                        // A task that throws ends the batch. The runnables after it and the
                        // listener calls are skipped, and they have already been taken off the
                        // queues.
                        idleTask.run();
                    }

                    synchronized (this.listeners) {
                        iterator = this.listeners.iterator();

                        while (iterator.hasNext()) {
                            TasksExecutedListener notifiable = (TasksExecutedListener) iterator.next();
                            notifiable.tasksExecuted();
                        }

                    }
                });
                this.reconfigureTimer();
            }
        }
    }

    /**
     * The property is in seconds; the default of 300 gives 300000 ms.
     */
    private int getIdleDelayMillis() {
        return idleDelayProperty.getValue() * 1000;
    }

    /**
     * With a 300000 ms delay, frames idle for 100000 ms and 250000 ms leave 200000 and 50000 ms,
     * so the timer is set to 50000. Frames already past the delay are skipped. If none are left,
     * the timer stops and pending tasks wait for the next level change or scheduling call.
     */
    private void reconfigureTimer() {
        log.trace("Reconfiguring timer.");
        if (this.rootTasks.isEmpty() && this.globalTasks.isEmpty()) {
            log.trace(" ... no tasks registered.");
            this.idleTimer.stop();
        } else {
            long now = System.currentTimeMillis();
            int nextFireTime = Integer.MAX_VALUE;
            Iterator statusIterator = this.frameLevels.values().iterator();

            while (statusIterator.hasNext()) {
                IdleStatus status = (IdleStatus) statusIterator.next();
                if (status != null) {
                    int idleDelay = this.getIdleDelayMillis();
                    int passed = (int) (now - status.getTime());
                    int remaining = idleDelay - passed;
                    if (remaining > 0) {
                        nextFireTime = Math.min(nextFireTime, remaining);
                    }
                }
            }

            if (nextFireTime == Integer.MAX_VALUE) {
                log.trace(" ... no idle-going frames.");
                this.idleTimer.stop();
            } else {
                log.trace(" ... rescheduling timer for " + nextFireTime + " ms.");
                this.idleTimer.setDelay(nextFireTime);
                this.idleTimer.start();
            }
        }
    }

    /**
     * A null level means active. Going from active to idle stamps the current time, and switching
     * between idle levels keeps the old time so the countdown does not restart. Going from idle to
     * active stores null. An unchanged level, including null to null, does nothing and skips
     * processing.
     */
    void setIdleLevel(RepositoryFrame frame, IdleLevel idleLevel) {
        IdleStatus oldStatus = (IdleStatus) this.frameLevels.get(frame);
        if ((oldStatus == null || idleLevel != oldStatus.getLevel()) && (oldStatus != null || idleLevel != null)) {
            log.trace("Setting idle level " + idleLevel + " for " + frame);

            if (oldStatus != null && idleLevel != null) {
                this.frameLevels.put(frame, new IdleStatus(oldStatus.getTime(), idleLevel));
                this.processTasks();
            } else {
                this.frameLevels
                        .put(frame, idleLevel != null ? new IdleStatus(System.currentTimeMillis(), idleLevel) : null);
                this.processTasks();
            }
        }
    }

    private boolean hasRegisteredRoots(RepositoryFrame frame) {
        Iterator it = this.rootRegistry.keySet().iterator();

        while (it.hasNext()) {
            File registeredRoot = (File) it.next();
            if (this.rootRegistry.get(registeredRoot).contains(frame)) {
                return true;
            }
        }

        return false;
    }
}
