/*
 * Notification shown after a successful download, offering to upgrade, restart or exit, plus a
 * changelog link when one is set. The restart action either runs the updater in a progress dialog
 * or restarts the app directly. scheduleReminder closes the notification and republishes it after
 * a delay, unless it was already republished or the updater holds a newer pending notification.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpgradeRestartNotification
    extends Notification
{
    /**
     * True while the notification is shown or already republished; starts true because the fetch
     * task publishes it right after creating it.
     */
    private boolean reminderPending;
    final UpdateFetchTask task;

    UpgradeRestartNotification (UpdateFetchTask task, String id, String tag, String summary, Severity severity,
        NotificationSource source, boolean dismissable, NotificationListener snoozeHandler)
    {
        super(id, tag, summary, severity, source, dismissable, snoozeHandler);
        this.reminderPending = true;
        this.task = task;
    }

    @Override
    public void fillBody (@NotNull Visitor body)
    {
        String appName = AbstractAppDelegate.APP_NAME;
        // All three link labels use the same action id restart; handleAction decides by
        // task.upgrade again.
        if (task.upgrade) {
            body.append("Your " + appName + " installation needs to be upgraded now.");
        } else {
            body.append(appName + " needs to be restarted now for the changes to take effect.");
        }
        body.appendLineBreaks(2);
        if (task.upgrade) {
            body.appendLink("Upgrade " + appName, "restart");
        } else {
            if (task.updater.restarter.canRestart()) {
                body.appendLink("Restart " + appName, "restart");
            } else {
                body.appendLink("Exit " + appName, "restart");
            }
        }
        if (task.updater.changelogUrl != null) {
            // Non-breaking spaces keep the separator attached to the links around it.
            body.append("\u00a0|\u00a0");
            body.appendLink("Show Changelog", "show-change-log");
        }
    }

    @Override
    public void handleAction (@NotNull String id)
    {
        if (id.equals("restart")) {
            if (task.upgrade) {
                BackgroundExecutor executor = task.updater.installation.getExecutor();
                DialogHost parent = UiThread.getInstance().getDialogHost();
                int revision = task.revision;
                String archivePath = task.archivePath;
                // The update runs through the dialog on the executor; a cancel is only logged,
                // while an UpdateException is logged and returns a follow-up that shows an info
                // dialog when a restart is required and an error dialog otherwise.
                Dialog.run(
                    (monitor, dialog1) -> {
                        UpdaterSupport support = new UpdaterSupport(executor);
                        try {
                            support.update(UpdateTarget.current(), revision, archivePath, monitor);
                        } catch (UpdateCancelledException e) {
                            AppLogger.getLogger().info(e.getMessage());
                        } catch (UpdateException e) {
                            AppLogger.getLogger().error(e.getMessage(), e);
                            return (dialog2) -> {
                                if (e.isRestartRequired()) {
                                    MessageDialogs.showInfo("scNotificationUpdateCheckHandlerUpdateInfo", UpdaterSupport.TITLE,
                                        e.getMessage(), e.getDetail(), true, dialog2);
                                } else {
                                    MessageDialogs.showError("scNotificationUpdateCheckHandlerUpdateFailure", UpdaterSupport.TITLE,
                                        e.getMessage(), e.getDetail(), true, dialog2);
                                }
                            };
                        }
                        return null;
                    }, executor, ProgressSettings.defaults(), false, true, parent);
                // Back after a while, should the upgrade fail or be cancelled.
                scheduleReminder();
            } else {
                task.updater.restarter.restart();
            }
        } else {
            // The changelog action is honored only when a changelog URL exists, the same condition
            // under which fillBody shows the link.
            if (task.updater.changelogUrl != null) {
                if (id.equals("show-change-log")) {
                    Browser.open(task.updater.changelogUrl);
                }
            }
        }
    }

    @Override
    public void scheduleReminder ()
    {
        this.close(false);
        this.reminderPending = false;
        // The delay is 60,000 ms in development and 3,600,000 ms otherwise.
        Integer delay = Environment.isDevelopment() // 1m or 1h
            ? 1 * 60 * 1000 : 1 * 60 * 60 * 1000;
        UiThread.timerExec(delay, () -> {
            // If two reminders were scheduled, the first timer to fire sets the flag and
            // publishes; the second sees it set and returns, so only one copy is republished.
            if (this.reminderPending) {
                return; // already posted
            }
            if (this != task.updater.pendingNotification) {
                return; // this reminder has outlived its usefulness
            }
            this.reminderPending = true;
            this.publish(); // publish again after the delay
        });
    }
}
