package norterex;

/**
 * Names a ref; implementations compare by name.
 */
public interface RefName {
    /**
     * The name as shown to the user.
     */
    String getDisplayName();
}
