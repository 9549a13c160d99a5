package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where notifications are published: hands out channels that show them and the record of which
 * ones the user has dismissed.
 */
public interface NotificationHost
    extends NotificationListener
{
    @NotNull NotificationDismissal getDismissal ();

    /**
     * Creates a channel that lists the notifications published to it and those published without
     * a channel.
     */
    @NotNull NotificationSource createChannel (@NotNull String name);
}
