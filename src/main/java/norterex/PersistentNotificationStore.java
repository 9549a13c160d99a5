/*
 * Keeps dismissed ids and snooze times in memory and mirrors them to a settings file: dismissed
 * ids go to the readNotifications list, snoozed ids to the dontPublishNotifications list with each
 * time under its own dontPublishUntil- key. The constructor loads both lists, and each setter
 * rewrites its whole list from memory.
 */
package norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PersistentNotificationStore
    extends SettingsFile
    implements NotificationStore
{
    /**
     * Creates a store backed by the file notifications.yml in the given folder.
     */
    public static @NotNull PersistentNotificationStore create (@NotNull Path settingsDir, @NotNull SettingsManager manager,
        @NotNull Set<SettingsFile> protection)
    {
        return new PersistentNotificationStore(settingsDir.resolve("notifications.yml"), manager, protection);
    }

    /**
     * Insertion-ordered, so the written lists keep ids in the order they were first added.
     */
    private final Set<String> dismissedIds = new LinkedHashSet<>();
    private final Map<String, Long> snoozeUntil = new LinkedHashMap<>();
    private final SettingsList readNotificationsSetting =
        settings.getList("readNotifications");
    private final SettingsList dontPublishSetting;

    private PersistentNotificationStore (@NotNull Path notificationsFile, @NotNull SettingsManager manager,
        @NotNull Set<SettingsFile> protection)
    {
        super(notificationsFile, manager, protection);
        readNotificationsSetting.read(item -> {
            dismissedIds.add(item.getString("", null));
        });
        dontPublishSetting = settings.getList("dontPublishNotifications");
        dontPublishSetting.read(item -> {
            String id = item.getString("", null);
            // A missing time reads as 0, which isDue treats as snoozed forever.
            long until = settings.getLong("dontPublishUntil-" + id, 0L);
            snoozeUntil.put(id, until);
        });
    }

    @Override
    public void setSnoozeUntil (@NotNull Notification n, long snoozeUntilMillis)
    {
        // Replaces any earlier time for the same id, so each id is listed once.
        snoozeUntil.put(n.getId(), snoozeUntilMillis);
        // the ids are listed, each snooze time is kept under its own key
        dontPublishSetting.write(snoozeUntil.entrySet(), (entry, change) -> {
            String id = entry.getKey();
            change.setString("", id);
            Long when = entry.getValue();
            if (when != null) {
                settings.setLong("dontPublishUntil-" + id, when);
            }
        });
    }

    @Override
    public boolean isDue (@NotNull Notification n, long now)
    {
        String id = n.getId();
        Long until = snoozeUntil.get(id);
        if (until == null) {
            return true;
        }
        // 0 means forever; otherwise the snooze holds while now is before the time, e.g. until
        // 5000 with now 4999 gives false, while now 5000 falls through.
        if (until == 0 || now < until) {
            return false;
        }
        // An expired entry is dropped from memory so later checks return true at once; nothing is
        // written to the file here.
        snoozeUntil.remove(id);
        return true;
    }

    @Override
    public void markDismissed (@NotNull Notification n)
    {
        dismissedIds.add(n.getId());
        // The full set is written each time, not just the new id.
        readNotificationsSetting.write(dismissedIds, (id, ch) -> ch.setString("", id));
    }

    @Override
    public boolean isDismissed (@NotNull Notification n)
    {
        return dismissedIds.contains(n.getId());
    }
}
