package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Only created when the fetch task has an error, so task.error is non-null in fillBody.
 */
class UpgradeFailureNotification
    extends Notification
{
    final UpdateFetchTask task;

    UpgradeFailureNotification (UpdateFetchTask task, String id, String tag, String summary, Severity severity,
        NotificationSource source, boolean dismissable, NotificationListener snoozeHandler)
    {
        super(id, tag, summary, severity, source, dismissable, snoozeHandler);
        this.task = task;
    }

    @Override
    public void fillBody (@NotNull Visitor x)
    {
        String ide = AbstractAppDelegate.APP_NAME;
        x.append("Your " + ide + " installation needs to be upgraded, but this is not possible due to following reason:");
        x.append("\n\n");
        x.append(task.error.getMessage());
        // An empty detail adds nothing, not even the space.
        String detail = Strings.emptyToNull(task.error.getDetail());
        if (detail != null) {
            x.append(" ");
            x.append(detail);
        }
    }
}
