/*
 * Keeps the list of published notifications and the registered channels under this object's
 * monitor, and tells channels to refresh after each change. publish drops a notification whose
 * channel is disabled, replaces any earlier one with an equal key, and adds the new one only when
 * the store reports it due. snooze and dismiss write to the store, and channels read their entries
 * back through notificationsFor. Persistent dismissal goes through the store, while markDismissed
 * and isDismissed use an in-memory id set held here. Channel refreshes run after the monitor is
 * released.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Publishes notifications to their channels. If a notification with the same key is published multiple times, it will
 * appear only once.
 */
public final class NotificationPublisher
    implements NotificationHost, NotificationDismissal
{
    public static final Logger LOG = LoggerFactory.getLogger("sc.notification");

    /**
     * @param store notification store, never {@code null}, use {@link NotificationStore#NO_OP} instead
     * @return a new notification host
     */
    public static @NotNull NotificationHost create (@NotNull NotificationStore store)
    {
        return new NotificationPublisher(store);
    }

    /**
     * Channels made by createChannel; a refresh for a notification without a channel goes to each
     * of them.
     */
    private final List<NotificationSource> channels;
    /**
     * Notifications currently shown, in publish order; publish keeps at most one per key by
     * removing earlier ones with an equal key.
     */
    private final List<Notification> published;
    /**
     * Ids recorded by markDismissed; kept only in memory, unlike the dismissals written to the
     * store.
     */
    private final Set<String> dismissedIds;
    private final NotificationStore store;

    private NotificationPublisher (@NotNull NotificationStore store)
    {
        this.channels = new ArrayList<>();
        this.published = new ArrayList<>();
        this.dismissedIds = new HashSet<>();
        this.store = store;
    }

    @Override
    public void publish (@NotNull Notification n)
    {
        synchronized (this) {
            NotificationSource channel = n.getSource();
            if (channel != null && channel.isDisabled()) {
                return; // channel disabled - don't display
            }
            // The earlier entry with the same key is removed even when the new one turns out not
            // to be due, so a snoozed notification still clears its predecessor.
            for (Iterator<Notification> it = published.iterator(); it.hasNext(); ) {
                Notification existing = it.next();
                Assertions.assertTrue(existing != n); // the same instance must not be published twice
                if (n.getKey().equals(existing.getKey())) {
                    it.remove(); // dedup notifications with the same key
                }
            }
            if (store.isDue(n, System.currentTimeMillis())) {
                Severity severity = n.getSeverity();
                // ERROR and WARNING map to their own log levels; any other severity, such as INFO,
                // logs at INFO.
                LogLevel level =
                    severity == Severity.ERROR ? LogLevel.ERROR : severity == Severity.WARNING ? LogLevel.WARNING : LogLevel.INFO;
                // The body is rendered to text so the log entry carries the full message.
                RichTextStyler st = new RichTextStyler();
                n.fillBody(st);
                level.log(LOG, "Published: " + n + ":\n" + st.getText());

                published.add(n);
            }
        }
        // Runs outside the lock, and also when the notification was not due, so the channel
        // redraws after the dedup removal; a disabled channel returned early and gets no refresh.
        this.refreshChannel(n.getSource());
    }

    @Override
    public void snooze (@NotNull Notification n, int days)
    {
        synchronized (this) {
            // days == 0 leaves the store untouched and only removes the notification. Positive
            // days give an absolute time, e.g. 2 days adds 2 × 86,400,000 = 172,800,000 ms,
            // computed in long so large day counts don't overflow int; negative days store 0,
            // which the store treats as forever.
            if (days != 0) {
                long snoozeUntil =
                    days > 0 ? System.currentTimeMillis() + (days * 24L * 3600_000L) : 0; // 0==forever
                store.setSnoozeUntil(n, snoozeUntil);
            }
            // Nothing of this notification was shown, so no channel needs a refresh.
            if (!published.remove(n)) {
                return;
            }
        }
        this.refreshChannel(n.getSource());
    }

    @Override
    public @NotNull NotificationDismissal getDismissal ()
    {
        return this;
    }

    @Override
    public void dismiss (@NotNull Notification n)
    {
        synchronized (this) {
            // Only the store records the dismissal; the notification stays in the published list
            // until it is snoozed, replaced or its channel is removed.
            store.markDismissed(n);
        }
        this.refreshChannel(n.getSource());
    }

    @Override
    public boolean isSuppressed (@NotNull Notification n)
    {
        synchronized (this) {
            return store.isDismissed(n);
        }
    }

    @Override
    public void markDismissed (@NotNull Notification n)
    {
        synchronized (this) {
            dismissedIds.add(n.getId());
        }
    }

    @Override
    public boolean isDismissed (@NotNull Notification n)
    {
        synchronized (this) {
            return dismissedIds.contains(n.getId());
        }
    }

    @Override
    public @NotNull NotificationSource createChannel (@NotNull String name)
    {
        // The channel is built before taking the lock; only the list update needs it.
        NotificationSource channel = new NotificationSource(name, this);
        synchronized (this) {
            channels.add(channel);
        }
        return channel;
    }

    /**
     * Returns the published notifications of the given channel, including those published without a channel.
     */
    @NotNull List<Notification> notificationsFor (@NotNull NotificationSource channel)
    {
        synchronized (this) {
            List<Notification> selected = new ArrayList<>();
            for (Notification n : published) {
                NotificationSource subscribed = n.getSource();
                // A notification without a channel shows up in every channel's list.
                if (subscribed == channel || subscribed == null) {
                    selected.add(n);
                }
            }
            return selected;
        }
    }

    void removeChannel (@NotNull NotificationSource channel)
    {
        synchronized ((this)) {
            channels.remove(channel);
            for (Iterator<Notification> it = published.iterator(); it.hasNext(); ) {
                Notification n = it.next();
                // Only notifications bound to this channel are dropped; channel-less ones stay for
                // the remaining channels.
                if (n.getSource() == channel) {
                    it.remove();
                }
            }
        }
    }

    private void refreshChannel (@Nullable NotificationSource channel)
    {
        // A known channel refreshes alone; a null channel means the notification belongs to all of
        // them, so each channel refreshes, iterating a copy taken under the lock so the refresh
        // calls run unlocked.
        if (channel != null) {
            channel.refresh();
            return;
        }
        List<NotificationSource> channelsCopy;
        synchronized (this) {
            channelsCopy = new ArrayList<>(channels);
        }
        for (NotificationSource c : channelsCopy) {
            c.refresh();
        }
    }


}
