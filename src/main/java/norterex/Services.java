package norterex;

/**
 * The program's background services; none run yet.
 */
public final class Services {
}
