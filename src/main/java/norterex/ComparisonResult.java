package norterex;

/**
 * What differs between a work-tree file and its index entry.
 */
public final class ComparisonResult {
    private final boolean inaccessible;
    private final boolean contentModified;
    private final boolean typeConflict;
    private final boolean conflict;

    ComparisonResult(final boolean inaccessible, final boolean contentModified, final boolean typeConflict, final boolean conflict) {
        this.inaccessible = inaccessible;
        this.contentModified = contentModified;
        this.typeConflict = typeConflict;
        this.conflict = conflict;
    }

    /**
     * The file could not be read.
     */
    public boolean isInaccessible() {
        return inaccessible;
    }

    public boolean isContentModified() {
        return contentModified;
    }

    /**
     * The path is unmerged in the index.
     */
    public boolean hasConflict() {
        return conflict;
    }

    public boolean collidesWithFolder() {
        return false;
    }

    public boolean hasDirtyPath() {
        return false;
    }

    /**
     * A file stands where the index has a symbolic link, or the other way round.
     */
    public boolean isTypeConflict() {
        return typeConflict;
    }
}
