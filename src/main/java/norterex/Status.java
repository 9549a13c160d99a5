package norterex;

/**
 * A status as a StatusSource reports it; what it holds is up to the one that reports it.
 */
public interface Status {
}
