package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives notifications to show, and snooze requests for shown ones.
 */
public interface NotificationListener
{
    void publish (@NotNull Notification notification);

    /**
     * Removes the notification and defers re-publishing it for the given number of days; <ul>
     * <li>0 - no delay
     * <li>&lt; 0 - forever
     * <li>&gt; 0 - number of days
     * </ul>
     */
    void snooze (@NotNull Notification notification, int days);
}
