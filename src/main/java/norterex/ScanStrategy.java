package norterex;

/**
 * How a scan walks the work tree. Only the default exists so far.
 */
public enum ScanStrategy {
    DEFAULT
}
