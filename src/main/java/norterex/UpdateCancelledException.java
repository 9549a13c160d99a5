/*
 * Update failure for a user cancel, flagged restart-required and not silent, with fixed texts
 * naming the app.
 */
package norterex;

public class UpdateCancelledException
    extends UpdateException
{
    public UpdateCancelledException ()
    {
        super(AbstractAppDelegate.APP_NAME + " update cancelled", "update-cancelled", "You have cancelled the update of " + AbstractAppDelegate.APP_NAME + ".", null, true,
            false);
    }


}
