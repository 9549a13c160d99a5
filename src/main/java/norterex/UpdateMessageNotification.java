/*
 * Notification whose body is the given text appended as is, without rich-text rendering; the other
 * arguments pass straight to Notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateMessageNotification
    extends Notification
{
    final UpdateManager owner;
    final String body;

    UpdateMessageNotification (UpdateManager owner, String id, String tag, String summary, Severity severity,
        NotificationSource source, boolean dismissable, NotificationListener snoozeHandler, String body)
    {
        super(id, tag, summary, severity, source, dismissable, snoozeHandler);
        this.owner = owner;
        this.body = body;
    }

    @Override
    public void fillBody (@NotNull Visitor body)
    {
        body.append(this.body);
    }
}
