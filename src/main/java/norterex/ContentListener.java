package norterex;

/**
 * Told that a refs panel's content or busy state has changed.
 */
public interface ContentListener {
   void contentChanged();
}
