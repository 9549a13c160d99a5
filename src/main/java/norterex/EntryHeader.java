package norterex;

/**
 * The stat data the index keeps for an entry: size and modification time as last staged, and
 * whether git smudged it as racily clean.
 */
public final class EntryHeader {
    private final long length;
    private final long lastModified;
    private final boolean smudged;

    public EntryHeader(final long length, final long lastModified, final boolean smudged) {
        this.length = length;
        this.lastModified = lastModified;
        this.smudged = smudged;
    }

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isSmudged() {
        return smudged;
    }
}
