package norterex;

import org.jetbrains.annotations.NotNull;

class UpgradeInstallDialog
    extends DialogFactory
{
    final ValueHolder source;
    final Integer build;
    final DialogHost action;
    final UpdaterSupport owner;

    UpgradeInstallDialog (UpdaterSupport owner, ValueHolder source, Integer build, DialogHost action)
    {
        this.owner = owner;
        this.source = source;
        this.build = build;
        this.action = action;
    }

    @Override
    protected @NotNull DialogPage buildDialog ()
    {
        // The source value must be a String or the cast fails; a null build prints as null.
        return new ConfirmDialog("scUpdateInstallationUpgrade", "Upgrade " + AbstractAppDelegate.APP_NAME,
            "Do you want to upgrade " + AbstractAppDelegate.APP_NAME + " now?",
            "The new version " + (String)this.source.get() + " (build " + this.build + ") has been downloaded which needs to be installed.", "Upgrade Now", false, action);
    }
}
