package norterex;

public class UpdateCancelledException
    extends UpdateException
{
    public UpdateCancelledException ()
    {
        // Marks restart required and not silent, and has no cause.
        super(ProductName.get() + " update cancelled", "update-cancelled", "You have cancelled the update of " + ProductName.get() + ".", null, true,
            false);
    }


}
