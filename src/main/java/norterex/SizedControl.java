package norterex;

/**
 * A control that tells the layouts which height it prefers, instead of its computed one.
 */
public interface SizedControl {
    int getPreferredHeight();
}
