package norterex;

/**
 * How a path's index entry differs from HEAD, with git's status letter.
 */
public enum ChangeType {
    UNCHANGED(' '),
    ADDED('A'),
    MODIFIED('M'),
    REMOVED('D'),
    CONFLICT('U');

    private final char symbol;

    ChangeType(final char symbol) {
        this.symbol = symbol;
    }

    public char getSymbol() {
        return symbol;
    }

    /**
     * The rank in the Index State column: the declaration order.
     */
    public int getSortOrder() {
        return ordinal();
    }
}
