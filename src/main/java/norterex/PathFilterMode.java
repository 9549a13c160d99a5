package norterex;

/**
 * How far a path filter's root reaches: RECURSIVE takes the root and everything below it.
 */
public enum PathFilterMode {
    RECURSIVE
}
