package norterex;

/**
 * Where moved nodes go relative to their target.
 */
public interface Placement {
}
