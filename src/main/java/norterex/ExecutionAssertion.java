package norterex;

/**
 * The checks a job on the {@link TaskQueue} runs under; made by the queue for each job.
 */
public final class ExecutionAssertion {
}
