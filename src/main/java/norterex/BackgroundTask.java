package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A BackgroundTask is responsible for scheduling and taking action on a certain task for a {@link  RepositoryRoot} in the background.
  * 
  * It will try to schedule the notification at first and then query for whether the task can be run,
  * retrying with a {@link Notification} (severity: {@link Severity#INFO INFO}) if necessary.
  */
public abstract class BackgroundTask {
    /******************************************************************************************************************
     * STATICS
     *****************************************************************************************************************/

    private static final Logger log = LoggerFactory.getLogger( "norterex.backgroundTask" );

    /******************************************************************************************************************
     * STATE
     *****************************************************************************************************************/

    final RepositoryRoot root;
    final TaskQueue executor;
    private final TaskScheduler scheduler;
    private final NotificationListener options;
    private final NotificationSource taskLevel;
    private final String jobId;
    private final String prefix;
    private final String title;
    final String label;
    private final boolean visible;

    private boolean started;
    private Notification activeTask;
    private Runnable pendingCheck;
    private boolean cancelled;

    /******************************************************************************************************************
     * ABSTRACT METHODS
     *****************************************************************************************************************/

    /** Whether this command/task can currently be executed or not.
      */
    protected abstract boolean canRun( @NotNull RepositoryRoot root, @Nullable DialogHost dialogHost ) throws StreamException;

    /** Performs the actual task. This will be run within an {@link IJob} on {@link TaskQueue}.
      */
    protected abstract void execute( @NotNull RepositoryRoot root, @NotNull Object connectionAgent, @NotNull ExecutionData executionData, @NotNull ExecutionAssertion assertion, @NotNull ExecutionLogger logger, @NotNull ProgressMonitor progressMonitor )
        throws StreamException;

    /** Returns a description for the task.
     * @param root the root to describe the task for.
     * @param visitor the visitor to access information through
     * @return the description.
     */
    protected abstract String describe( @NotNull RepositoryRoot root, @NotNull Visitor visitor );

    /******************************************************************************************************************
     * FUNCTIONALITY
     *****************************************************************************************************************/

    protected BackgroundTask( @NotNull RepositoryRoot root, @NotNull TaskQueue executor, @NotNull TaskScheduler scheduler, @NotNull NotificationListener options, @NotNull NotificationSource taskLevel, @NotNull String jobId, @NotNull String prefix, @NotNull String title, @NotNull String label, boolean visible ) {
        this.root = root;
        this.executor = executor;
        this.scheduler = scheduler;
        this.options = options;
        this.taskLevel = taskLevel;
        this.jobId = jobId;
        this.prefix = prefix;
        this.title = title;
        this.label = label;
        this.visible = visible;
    }

    /** Schedules delivery of the notification for this task and registers an idle-handler which will check
      * whether the task can be performed after each idle start.
      */
    public final synchronized void schedule() {
        // Everything in this method runs under the task's lock, so the notification and the idle
        // check are each created at most once while they are pending.
        File rootDir = this.root.getDirectory();
        log.debug( "Scheduling " + this.label + " and notification for " + rootDir );

        // Skipping an existing notification keeps setActiveTask's assertion from failing when
        // schedule() is called again while it is still shown.
        if (this.activeTask == null) {
            // The id is the prefix, a dash and the formatted root directory. For prefix "gc" that
            // gives "gc-" followed by the path, so one root gets one id per task kind.
            String id = this.prefix + "-" + PathFormatter.format( this.root.getDirectory(),
                    false );
            PerformTask task = new PerformTask( this, id, null, this.title, Severity.INFO, this.taskLevel, this.visible, this.options );
            this.setActiveTask( task );
        }

        // pendingCheck is set on the first call and never cleared, so later calls do not register
        // the check again.
        if (this.pendingCheck == null) {
            // This check runs from the scheduler and has no dialog host, so canRun gets null. On a
            // StreamException or a false result it only returns, and the notification stays shown.
            this.pendingCheck = () -> {
                boolean canRun;
                try {
                    canRun = this.canRun( this.root, null );
                } catch (StreamException e) {
                    log.error(e.getMessage(), e);
                    return;
                }

                if (!canRun) {
                    log.debug("Delaying " + this.label + " for " + this.root);
                    return;
                }

                this.start();
            };
            this.scheduler.scheduleForRoot( rootDir, this.pendingCheck, IdleLevel.deactivated );
        }
    }

    /**
     * This closes the notification, then sets a flag that turns every later start() into a no-op,
     * including one from a still-registered idle check.
     */
    public final synchronized void cancel() {
        this.releaseActiveTask();
        this.cancelled = true;
    }

    /**
     * Precondition: no notification is active. The new one is shown right away.
     */
    synchronized void setActiveTask( @NotNull Notification activeTask ) {
        Assertions.assertTrue( this.activeTask == null );
        this.activeTask = activeTask;
        this.activeTask.publish();
    }

    /**
     * Safe to call repeatedly. It does nothing once no notification is held.
     */
    final synchronized void releaseActiveTask() {
        if (this.activeTask != null) {
            this.activeTask.close( false );
            this.activeTask = null;
        }
    }

    /** Schedules the task for execution.
      */
    final synchronized void start() {
        // started and cancelled are only ever set, never cleared, so this instance enqueues its
        // job at most once. The lock keeps the idle check and a user click from both enqueueing
        // it.
        if (this.started || this.cancelled) {
            return;
        }

        IJob task = new TaskJob( this );

        log.debug("Starting " + this.label + " for " + this.root);
        // Set before the notification is released and the job is enqueued, so any start() that
        // follows under the lock returns early.
        this.started = true;
        this.releaseActiveTask();
        this.executor.enqueue( task, new JobDescriptor( this.jobId ) );
    }
}
