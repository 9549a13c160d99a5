package norterex;

/**
 * What a scan does with a directory: DEFAULT records it as one item, RECURSIVE covers everything
 * below it.
 */
public enum DirectoryAction {
    DEFAULT,
    RECURSIVE
}
