package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notice for the window's notification area: a one-line text with a severity, and a rich-text
 * body whose links lead to the notice's actions (snooze, dismiss, URLs and its own).
 */
public abstract class Notification
{
    /**
     * Info notices shrink away after this many seconds unless the mouse rests on them; warnings
     * and errors stay until closed.
     */
    private static final int INFO_TIMEOUT_SECONDS = 10;

    private final String id;
    private final @Nullable String qualifier;
    private final String text;
    private final Severity severity;
    private final @Nullable NotificationSource source;
    private final boolean dismissable;
    private final NotificationListener listener;
    private final String snoozeAction = actionId("snooze");
    private final String dismissAction = actionId("dismiss");
    /**
     * Seconds the popup shows this notice before shrinking it; 0 keeps it.
     */
    private volatile int timeout;
    private volatile boolean active = true;

    /**
     * @param id          the id under which dismissals and snoozes are stored
     * @param qualifier   with the id forms the key; of the notices with the same key only the
     *                    last published one is kept
     * @param text        the one-line text
     * @param source      the channel that shows it, or {@code null} for every channel
     * @param dismissable whether the user may close it
     * @param listener    where it is published and snoozed
     */
    protected Notification (@NotNull String id, @Nullable String qualifier, @NotNull String text, @NotNull Severity severity,
        @Nullable NotificationSource source, boolean dismissable, @NotNull NotificationListener listener)
    {
        this.id = id;
        this.qualifier = qualifier;
        this.text = text;
        this.severity = severity;
        this.source = source;
        this.dismissable = dismissable;
        this.listener = listener;
        this.timeout = severity == Severity.INFO ? INFO_TIMEOUT_SECONDS : 0;
    }

    /**
     * Writes the body below the text; links target action ids from {@link #actionId(String)} or
     * URLs, and a click on one goes to {@link #handleAction(String)}.
     */
    public abstract void fillBody (@NotNull Visitor x);

    /**
     * Handles a click on a body link: the snooze and dismiss links and URLs; other targets are
     * for subclasses, which pass on those they don't know.
     */
    public void handleAction (@NotNull String action)
    {
        if (action.equals(snoozeAction)) {
            snoozeByDefault();
        } else if (action.equals(dismissAction)) {
            close(true);
        } else if (action.contains("://")) {
            Browser.open(action);
        } else {
            NotificationPublisher.LOG.warn("Unknown action " + action + " for " + this);
        }
    }

    /**
     * Publishes (or republishes) this notice through its listener.
     */
    public final void publish ()
    {
        listener.publish(this);
    }

    /**
     * Removes the notice and keeps it from being published again for the given number of days
     * (0: not held back, negative: forever).
     */
    protected final void snooze (int days)
    {
        listener.snooze(this, days);
    }

    /**
     * Removes the notice; {@code forever} also keeps it from being published again.
     */
    public final void close (boolean forever)
    {
        snooze(forever ? -1 : 0);
    }

    /**
     * The user closed the notice: it goes away until it is published again.
     */
    public void dismiss ()
    {
        close(false);
    }

    /**
     * "Remind me later": by default removes the notice and snoozes it.
     */
    public void scheduleReminder ()
    {
        snoozeByDefault();
    }

    /**
     * What the snooze link does: holds the notice back for a day.
     */
    protected void snoozeByDefault ()
    {
        snooze(1);
    }

    /**
     * @return a link target for the notice's own action of that name, not taken for a URL
     */
    protected final @NotNull String actionId (@NotNull String name)
    {
        return "action:" + name;
    }

    protected final void appendSnoozeAction (@NotNull Visitor x)
    {
        x.appendLink("Remind Me Later", snoozeAction);
    }

    protected final void appendDismissAction (@NotNull Visitor x)
    {
        x.appendLink("Don't Show Again", dismissAction);
    }

    /**
     * Non-breaking spaces keep the separator on the line of the links around it.
     */
    protected final void appendSeparator (@NotNull Visitor x)
    {
        x.append("\u00a0|\u00a0");
    }

    public final @NotNull String getId ()
    {
        return id;
    }

    /**
     * The id, followed by the qualifier if there is one.
     */
    public final @NotNull String getKey ()
    {
        return qualifier == null ? id : id + ":" + qualifier;
    }

    public final @NotNull String getText ()
    {
        return text;
    }

    public final @NotNull Severity getSeverity ()
    {
        return severity;
    }

    public final @Nullable NotificationSource getSource ()
    {
        return source;
    }

    public final boolean isDismissable ()
    {
        return dismissable;
    }

    /**
     * @return the seconds the popup shows this notice before shrinking it; 0 while inactive
     */
    public final int getTimeout ()
    {
        return active ? timeout : 0;
    }

    public final void setTimeout (int seconds)
    {
        this.timeout = seconds;
    }

    /**
     * An inactive notice has had its timed showing: it has no timeout, so it stays when shown
     * again.
     */
    public final void setActive (boolean active)
    {
        this.active = active;
    }

    @Override
    public String toString ()
    {
        return getKey() + " (" + severity + "): " + text;
    }
}
