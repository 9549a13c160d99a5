/*
 * Runs JGit garbage collection as a background task with auto mode on, so packing happens only
 * when JGit's auto thresholds are met. canRun and execute each open their own repository from the
 * root directory and close it when done. Both build the collector the same way through createGc,
 * so the check and the run use the same auto setting.
 */
package norterex;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;

import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.internal.storage.file.GC;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The garbage collection of a Git repository as a background task: JGit's {@link GC} with auto
 * on, which packs the repository when {@code git gc --auto} would (by {@code gc.auto} and
 * {@code gc.autopacklimit}).
 */
public final class GarbageCollectionTask extends BackgroundTask {
    public GarbageCollectionTask( @NotNull RepositoryRoot root, @NotNull TaskQueue executor, @NotNull TaskScheduler scheduler, @NotNull NotificationListener options, @NotNull NotificationSource taskLevel ) {
        super( root, executor, scheduler, options, taskLevel, "gc", "gc", "Garbage collection of " + root, "garbage collection", true );
    }

    /** Asks JGit's automatic GC whether it would run; JGit keeps that decision private.
      */
    @Override
    protected boolean canRun( @NotNull RepositoryRoot root, @Nullable DialogHost dialogHost ) throws StreamException {
        // Opening the repository here, rather than keeping it, means each check reads the
        // repository as it is now.
        try (Repository repository = RepositoryContext.openRepository( root.getDirectory(), FS.DETECTED )) {
            // needGc is private in JGit, so it is reached by reflection. If a JGit release renames
            // or drops it, this throws a ReflectiveOperationException, which the catch below wraps
            // in a StreamException.
            Method needGc = GC.class.getDeclaredMethod( "needGc" );
            needGc.setAccessible( true );
            // The Boolean result is unboxed here and returned as is.
            return (Boolean) needGc.invoke( createGc( repository ) );
        } catch (IOException | ReflectiveOperationException e) {
            throw new StreamException( e );
        }
    }

    @Override
    protected void execute( @NotNull RepositoryRoot root, @NotNull Object connectionAgent, @NotNull ExecutionData executionData, @NotNull ExecutionAssertion assertion, @NotNull ExecutionLogger logger, @NotNull ProgressMonitor progressMonitor )
        throws StreamException {
        try (Repository repository = RepositoryContext.openRepository( root.getDirectory(), FS.DETECTED )) {
            // With auto on, gc() may decide to do nothing. ParseException comes from JGit parsing
            // expiry settings in the configuration.
            createGc( repository ).gc();
        } catch (IOException | ParseException e) {
            throw new StreamException( e );
        }
    }

    @Override
    protected String describe( @NotNull RepositoryRoot root, @NotNull Visitor visitor ) {
        // Only the last segment of the directory path is shown, for example "repo" for
        // /home/x/repo/.git's parent.
        return "Pack the loose objects of " + root.getDirectory().getName() + " now (git gc --auto)";
    }

    @NotNull
    private static GC createGc( @NotNull Repository repository ) {
        // The cast requires a file-based repository; any other Repository type fails here with a
        // ClassCastException.
        GC gc = new GC( (FileRepository) repository );
        gc.setAuto( true );
        return gc;
    }
}
