package norterex;

/**
 * A view of the Log window that work running in the background reports to; once it is disposed,
 * such work is dropped (see {@link UiThread#runOnOwner}).
 */
public interface ViewHandle {
   boolean isDisposed();
}
