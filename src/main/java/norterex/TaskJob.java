/*
 * Job that runs a BackgroundTask's execute on the task queue and claims only the task's root
 * directory. On a StreamException it calls the owner's schedule, which publishes a new
 * notification, and then rethrows the exception.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TaskJob implements IJob {
    final BackgroundTask owner;

    TaskJob(BackgroundTask owner) {
        this.owner = owner;
    }

    @Override
    @NotNull
    public Set getRoots() {
        return Collections.singleton( this.owner.root.getDirectory() );
    }

    @Override
    public JobResult performTask( @NotNull Object arg, @NotNull ExecutionData data, @NotNull ExecutionAssertion assertion, @NotNull ExecutionLogger logger, @NotNull ProgressMonitor monitor ) throws StreamException {
        log.debug( "Performing " + this.owner.label + " for " + this.owner.root );

        try {
            this.owner.execute( this.owner.root, arg, data, assertion, logger, monitor );
        } catch (StreamException e) {
            this.owner.schedule();
            throw e;
        }
        // A successful run returns no JobResult.
        return null;
    }
}
