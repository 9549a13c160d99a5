package norterex;

/**
 * What a job returns to the {@link TaskQueue} when it is done; null when there is nothing to
 * report.
 */
public class JobResult {
}
