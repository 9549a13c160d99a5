package norterex;

/**
 * A Git-LFS lock on a file, held by its owner.
 */
public final class LfsLock {
    private final String owner;

    public LfsLock(final String owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "locked by " + owner;
    }
}
