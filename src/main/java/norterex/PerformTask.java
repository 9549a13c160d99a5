/*
 * Notification that offers to run its owning BackgroundTask right away. fillBody shows the owner's
 * description as a link to the perform action. handleAction closes the notification through the
 * owner, then, in an interactive job, calls canRun with a dialog host. It either starts the task
 * or publishes this same notification again. A StreamException from canRun is logged and shown,
 * and the notification stays closed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PerformTask extends Notification {
    final BackgroundTask owner;

    /**
     * This action id is registered at construction. It is the link target in fillBody and the
     * only id handleAction accepts.
     */
    private final String performName = this.actionId("perform" );

    PerformTask(BackgroundTask owner, String id, String qualifier, String text, Severity severity, NotificationSource source, boolean dismissable, NotificationListener listener) {
        super(id, qualifier, text, severity, source, dismissable, listener);
        this.owner = owner;
    }

    @Override
    public void fillBody( @NotNull Visitor visitor ) {
        String description = this.owner.describe(this.owner.root, visitor);
        visitor.appendLineBreaks( 2 );
        visitor.appendLink( description, this.performName );
    }

    @Override
    public void handleAction( @NotNull String id ) {
        Assertions.assertTrue( this.performName.equals( id ) );

        this.owner.releaseActiveTask();

        this.owner.executor.runInteractive( ( arg, tasks, monitor, dialogHost ) -> {
            boolean canRun;
            try {
                canRun = this.owner.canRun( this.owner.root, dialogHost );
            } catch (StreamException e) {
                JobLogging.log.error( e.getMessage(), e );
                ErrorReporter.showError( e, false, dialogHost );
                return null;
            }

            if (!canRun) {
                // setActiveTask asserts that the owner's slot is empty, which releaseActiveTask
                // left it.
                this.owner.setActiveTask( this );
            } else {
                this.owner.start();
            }

            return null;
        } );
    }
}
