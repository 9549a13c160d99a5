package norterex;

/**
 * How content was found: loaded normally, or as a submodule entry.
 */
public enum LoadResult {
    LOADED,
    SUBMODULE
}
