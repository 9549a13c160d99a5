/*
 * Publishes the outcome of an update download: an error gives an UpgradeFailureNotification,
 * otherwise an UpgradeRestartNotification. Both use the id update-fetch- plus the version and no
 * channel.
 */
package norterex;

class UpdateFetchTask
    implements Runnable
{
    final UpdateManager updater;
    final UpdateException error;
    final String version;
    final int revision;
    final boolean upgrade;
    final String archivePath;

    UpdateFetchTask (UpdateManager updater, UpdateException error, String version, int revision, boolean upgrade, String archivePath)
    {
        this.updater = updater;
        this.error = error;
        this.version = version;
        this.revision = revision;
        this.upgrade = upgrade;
        this.archivePath = archivePath;
    }

    @Override
    public void run ()
    {
        if (this.error != null) {
            // The notification is stored as the updater's pending one before it is published; the
            // restart notification's reminder checks this field and stops once a newer one
            // replaces it.
            updater.pendingNotification = new UpgradeFailureNotification(this, "update-fetch-" + version, "success",
                "Can't upgrade to " + updater.describeVersion(version, revision) + ".", Severity.ERROR, null, true, updater.listener);
            this.updater.pendingNotification.publish();
        } else {
            this.updater.pendingNotification = new UpgradeRestartNotification(this, "update-fetch-" + version, "success",
                "Successfully downloaded version " + updater.describeVersion(version, revision) + ".", Severity.INFO, null, true,
                this.updater.listener);
            this.updater.pendingNotification.publish();
        }
    }
}
