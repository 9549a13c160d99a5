package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Two separate records: dismiss and isSuppressed go through the persistent store, while
 * markDismissed and isDismissed keep ids only in memory of the implementation.
 */
public interface NotificationDismissal
{
    /**
     * Permanently suppresses a notification in the {@link NotificationStore store}.
     *
     * @param n -
     */
    void dismiss (@NotNull Notification n);

    /**
     * Answers if this notification has already been {@link #dismiss(Notification) dismissed} by the user.
     *
     * @return {@code true} if dismissed, {@code false} otherwise
     */
    boolean isSuppressed (@NotNull Notification n);

    /**
     * Marks the notification as dismissed without persisting it.
     *
     * @param n -
     */
    void markDismissed (@NotNull Notification n);

    /**
     * Answers if the notification has been marked by {@link #markDismissed(Notification)}.
     *
     * @param n -
     * @return {@code true} if marked, {@code false} otherwise
     */
    boolean isDismissed (@NotNull Notification n);
}
