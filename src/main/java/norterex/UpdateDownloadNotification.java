/*
 * Update notification whose body shows an optional rendered message, optional plain details, then
 * a line of action links. Which links appear depends on which of onDownload, url and snoozeDays
 * are set, and handleAction matches clicks back to the same action ids. The default snooze falls
 * back to a fixed number of days.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offers to download the update now, to open the browser, or to snooze.
 */
class UpdateDownloadNotification
    extends Notification
{
    final UpdateManager owner;
    final String message;
    final String details;
    final String url;
    final Runnable onDownload;
    final Integer snoozeDays;
    private final String downloadAction = actionId("download-now");
    private final String browserAction = actionId("open-brower");

    UpdateDownloadNotification (UpdateManager owner, String id, String tag, String summary, Severity severity,
        NotificationSource source, boolean dismissable, NotificationListener snoozeHandler, String message, String details,
        String url, Runnable onDownload, Integer snoozeDays)
    {
        super(id, tag, summary, severity, source, dismissable, snoozeHandler);
        this.owner = owner;
        this.message = message;
        this.details = details;
        this.url = url;
        this.onDownload = onDownload;
        this.snoozeDays = snoozeDays;
    }

    @Override
    public void fillBody (@NotNull Visitor body)
    {
        if (this.message != null) {
            RichTextStyler.render(this.message, body);
        }
        if (this.details != null) {
            if (this.message != null) {
                body.appendLineBreaks(2);
            }
            body.append(this.details);
        }
        // Any action to show gets two line breaks before it, even when no text came first.
        if (this.url != null || this.onDownload != null || this.snoozeDays != null) {
            body.appendLineBreaks(2);
        }
        // Tracks whether a link was already written, so separators appear only between links.
        boolean prefix = false;
        if (this.onDownload != null) {
            body.appendLink("Download Now", downloadAction);
            prefix = true;
        }
        if (this.url != null) {
            if (prefix) {
                appendSeparator(body);
            }
            body.appendLink("Open Browser", browserAction);
            prefix = true;
        }
        // Snooze and dismiss links appear only when snoozeDays is set, and always together.
        if (this.snoozeDays != null) {
            if (prefix) {
                appendSeparator(body);
            }
            appendSnoozeAction(body);
            appendSeparator(body);
            appendDismissAction(body);
        }
    }

    @Override
    public void handleAction (@NotNull String action)
    {
        if (this.onDownload != null && action.equals(downloadAction)) {
            this.onDownload.run();
            // After the download starts, the notification is closed and scheduled to come back as
            // a reminder.
            this.scheduleReminder();
        } else {
            if (this.url != null && action.equals(browserAction)) {
                Browser.open(this.url);
            } else {
                // Other actions that look like URLs, such as links rendered from the message, open
                // in the browser; the rest go to the base class.
                if (action.contains("://")) {
                    Browser.open(action);
                } else {
                    super.handleAction(action);
                }
            }
        }
    }

    @Override
    protected void snoozeByDefault ()
    {
        // Without snoozeDays the default snooze is 7 days.
        snooze(this.snoozeDays != null ? this.snoozeDays : 7);
    }
}
