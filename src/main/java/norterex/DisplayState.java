package norterex;

/**
 * Whether a status entry is shown, and if not, which hidden group it counts in.
 */
public enum DisplayState {
    visible, invisible_unchanged, invisible_modified, invisible_ignored
}
