package norterex;

/**
 * The data of one run of a job on the {@link TaskQueue}; made by the queue for each job.
 */
public final class ExecutionData {
}
