/*
 * Builds the information page shown before the updater runs a command, with OK and Cancel buttons,
 * on the UI thread's dialog host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GoingToExecuteDialog
    extends DialogFactory
{
    /**
     * Set once in the constructor and placed into the message text.
     */
    final String command;

    GoingToExecuteDialog (String command)
    {
        this.command = command;
    }

    @Override
    protected @NotNull DialogPage buildDialog ()
    {
        // The command is shown in quotes exactly as given.
        return new ConfirmDialog(DialogKind.INFORMATION, "scUpdateInstallationGoingToExecute", "Updater", "Going to execute '" + command + "'.",
            "See log full details.", "OK", "Cancel", false, UiThread.getInstance().getDialogHost());
    }
}
