package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A job for the {@link TaskQueue}: works on its root directories off the UI thread.
 */
public interface IJob {
    Logger log = JobLogging.log;

    /**
     * @return the root directories the job works on
     */
    @NotNull
    Set getRoots();

    /**
     * Does the work; runs on the queue's thread.
     *
     * @param arg what the queue hands each job: the queue itself
     * @return null, or what the job reports
     */
    JobResult performTask(@NotNull Object arg, @NotNull ExecutionData data, @NotNull ExecutionAssertion assertion, @NotNull ExecutionLogger logger, @NotNull ProgressMonitor monitor) throws StreamException;
}
