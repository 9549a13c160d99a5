package norterex;

/**
 * The state a Source reports; what it holds is up to the source.
 */
public interface State {
}
