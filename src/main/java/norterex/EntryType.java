package norterex;

/**
 * The kind of a node in the index tree.
 */
public enum EntryType {
    file,
    submodule,
    directory
}
