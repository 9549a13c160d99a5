package norterex;

/**
 * Told that the state of a source (a view, a panel, a handler) has changed.
 */
public interface ChangeListener {
   void notifyChanged(Object source);
}
