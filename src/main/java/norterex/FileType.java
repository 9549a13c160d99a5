package norterex;

/**
 * The kind of a work-tree item.
 */
public enum FileType {
    FILE,
    DIR,
    SYMLINK
}
