package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the dismissed and snoozed notifications.
 */
public interface NotificationStore
{
    /**
     * Shared instance; the class has no state, so one object serves every caller that needs no
     * persistence.
     */
    NotificationStore NO_OP = new NoOpNotificationStore();

    /**
     * Set the next date when a notification will be re-displayed.
     *
     * @param n                 -
     * @param snoozeUntilMillis 0==forever, otherwise time
     */
    void setSnoozeUntil (@NotNull Notification n, long snoozeUntilMillis);

    /**
     * Has a delay been set for this notification, and is it due?
     *
     * @param n   -
     * @param now current time
     * @return {@code true} if no delay has been set or the delay has expired
     */
    boolean isDue (@NotNull Notification n, long now);

    /**
     * Records the notification as dismissed.
     *
     * @param n -
     */
    void markDismissed (@NotNull Notification n);

    /**
     * Answers if this notification has already been {@link #markDismissed(Notification) dismissed}.
     *
     * @return {@code true} if dismissed, {@code false} otherwise
     */
    boolean isDismissed (@NotNull Notification n);
}
