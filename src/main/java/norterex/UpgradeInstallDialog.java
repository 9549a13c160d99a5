/*
 * Builds the prompt asking whether to install a downloaded upgrade now. The constructor only
 * stores its arguments; buildDialog assembles a ConfirmDialog from the app name, version and
 * build, and hands it the stored host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpgradeInstallDialog
    extends DialogFactory
{
    /**
     * Read only when buildDialog runs, so the dialog shows the version held at that moment.
     */
    final ValueHolder version;
    final Integer build;
    final DialogHost host;
    final UpdaterSupport owner;

    UpgradeInstallDialog (UpdaterSupport owner, ValueHolder version, Integer build, DialogHost host)
    {
        this.owner = owner;
        this.version = version;
        this.build = build;
        this.host = host;
    }

    @Override
    protected @NotNull DialogPage buildDialog ()
    {
        // The version value must be a String or the cast fails; a null build prints as null.
        return new ConfirmDialog("scUpdateInstallationUpgrade", "Upgrade " + AbstractAppDelegate.APP_NAME,
            "Do you want to upgrade " + AbstractAppDelegate.APP_NAME + " now?",
            "The new version " + (String)this.version.get() + " (build " + this.build + ") has been downloaded which needs to be installed.", "Upgrade Now", false, host);
    }
}
