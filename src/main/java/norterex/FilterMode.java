package norterex;

/**
 * The file categories a view may show on request; see {@link StateResolver#isShown}.
 */
public enum FilterMode {
    ALL, UNMODIFIED, IGNORED, SKIPPED
}
