package norterex;

import org.jetbrains.annotations.NotNull;

class GoingToExecuteNotification
    extends DialogFactory
{
    final String command;

    GoingToExecuteNotification (String command)
    {
        this.command = command;
    }

    @Override
    protected @NotNull DialogPage buildDialog ()
    {
        // The command is shown in quotes exactly as given.
        MessagePage result = MessagePage.create("scUpdateInstallationGoingToExecute", "Updater", "Going to execute '" + command + "'.",
            "See log full details.", false, FontRegistry.getInstance().getDialogHost());
        return result;
    }
}
