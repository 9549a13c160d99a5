package norterex;

/**
 * A highlighted node that a provider may move.
 */
public interface Highlight {
}
