package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Store that keeps nothing: every notification is due and none is dismissed.
 */
class NoOpNotificationStore implements NotificationStore
{
    /**
     * Snoozes are dropped, so every later publish shows the notification again.
     */
    @Override
    public void setSnoozeUntil (@NotNull Notification n, long snoozeUntilMillis)
    {
    }

    @Override
    public boolean isDue (@NotNull Notification n, long now)
    {
        return true;
    }

    @Override
    public void markDismissed (@NotNull Notification n)
    {
    }

    /**
     * Dismissals are never kept, so nothing is ever suppressed.
     */
    @Override
    public boolean isDismissed (@NotNull Notification n)
    {
        return false;
    }
}
