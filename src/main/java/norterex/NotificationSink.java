package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Is told each time the notifications of a channel it was added to have changed.
 */
public interface NotificationSink
{
    /**
     * Called after every change; the current list is {@link NotificationSource#getNotifications()}.
     */
    void accept (@NotNull NotificationSource source);
}
