package norterex;

/**
 * How a file found by a status scan stands, as createEntries in StatusScanner decides it. For a
 * tracked file that exists, MISSING means no difference was found against the index and MODIFIED
 * that only the index differs from HEAD; CLEAN is given to a tracked file that is not on disk.
 */
public enum FileStateKind {
    CLEAN('C'),
    MISSING('-'),
    MODIFIED('m'),
    CONTENT_MODIFIED('M'),
    NEW('N'),
    NEW_DIRECTORY('n'),
    IGNORED('I'),
    INACCESSIBLE('X'),
    ASSUME_UNCHANGED('h'),
    ASSUME_UNCHANGED_MISSING('H'),
    CONFLICT_MISSING('U'),
    UNINITIALIZED('S');

    private final char code;

    FileStateKind(final char code) {
        this.code = code;
    }

    public char getCode() {
        return code;
    }
}
