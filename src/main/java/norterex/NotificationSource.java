package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * A channel of a {@link NotificationPublisher}: lists the notifications published to it (and
 * those published without a channel) and tells its sinks when they change.
 */
public final class NotificationSource
{
    private final String name;
    private final NotificationPublisher publisher;
    private final List<NotificationSink> sinks = new CopyOnWriteArrayList<>();
    private volatile boolean disabled;

    NotificationSource (@NotNull String name, @NotNull NotificationPublisher publisher)
    {
        this.name = name;
        this.publisher = publisher;
    }

    /**
     * The sink is told at once about the current notifications, and again after each change.
     */
    public void addSink (@NotNull NotificationSink sink)
    {
        sinks.add(sink);
        sink.accept(this);
    }

    /**
     * @return a new list of the notifications this channel shows, in publish order
     */
    public @NotNull List<Notification> getNotifications ()
    {
        return publisher.notificationsFor(this);
    }

    /**
     * A disposed channel; notifications published to it are dropped.
     */
    public boolean isDisabled ()
    {
        return disabled;
    }

    /**
     * Removes the channel and its notifications from the publisher; later publishes to it are
     * ignored.
     */
    public void dispose ()
    {
        disabled = true;
        publisher.removeChannel(this);
        sinks.clear();
    }

    void refresh ()
    {
        for (NotificationSink sink : sinks) {
            sink.accept(this);
        }
    }

    @Override
    public String toString ()
    {
        return name;
    }
}
