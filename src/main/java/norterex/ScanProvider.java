package norterex;

/**
 * Where a scan takes its extra repository data (Git-LFS states) from. Only the default exists so far.
 */
public enum ScanProvider {
    DEFAULT
}
