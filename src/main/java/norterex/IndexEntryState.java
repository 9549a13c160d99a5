package norterex;

/**
 * How an index entry stands against HEAD.
 */
public enum IndexEntryState {
    UNCHANGED(' '),
    ADDED('A'),
    MODIFIED('M'),
    REMOVED('D'),
    CONFLICT('U');

    private final char code;

    IndexEntryState(final char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}
