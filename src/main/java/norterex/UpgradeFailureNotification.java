/*
 * Error notification for a failed update download that explains the fetch task's UpdateException:
 * a fixed lead sentence naming the app, then the exception message and detail.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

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
    public void fillBody (@NotNull Visitor body)
    {
        String appName = AbstractAppDelegate.APP_NAME;
        body.append("Your " + appName + " installation needs to be upgraded, but this is not possible due to following reason:");
        body.append("\n\n");
        body.append(task.error.getMessage());
        // A detail that emptyToNull maps to null is left out; otherwise it follows the message
        // after one space.
        String detail = Strings.emptyToNull(task.error.getDetail());
        if (detail != null) {
            body.append(" ");
            body.append(detail);
        }
    }
}
