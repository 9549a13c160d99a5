package norterex;

/**
 * Whether a scan reports everything or only what changed. Only the default exists so far.
 */
public enum ScanMode {
    DEFAULT
}
