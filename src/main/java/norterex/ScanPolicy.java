package norterex;

/**
 * Which optional checks a scan runs. Only the default exists so far.
 */
public enum ScanPolicy {
    DEFAULT
}
