package norterex;

/**
 * The log of one run of a job on the {@link TaskQueue}; made by the queue for each job.
 */
public final class ExecutionLogger {
}
