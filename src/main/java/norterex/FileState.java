/*
 * Immutable value that pairs a FileStateKind with four conflict flags, all fixed by the
 * constructor; the getters return the kind, the general conflict flag and the type-conflict flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a scanned file with the conflicts found for it.
 */
public final class FileState {
    private final FileStateKind kind;
    private final boolean conflict;
    private final boolean collidesWithFolder;
    private final boolean dirtyPath;
    private final boolean typeConflict;

    /**
     * The kind must not be null; the four flags are stored independently, and no combination of
     * them is checked or derived here.
     */
    public FileState(@NotNull final FileStateKind kind, final boolean conflict, final boolean collidesWithFolder, final boolean dirtyPath, final boolean typeConflict) {
        this.kind = kind;
        this.conflict = conflict;
        this.collidesWithFolder = collidesWithFolder;
        this.dirtyPath = dirtyPath;
        this.typeConflict = typeConflict;
    }

    @NotNull
    public FileStateKind getKind() {
        return kind;
    }

    public boolean hasConflict() {
        return conflict;
    }

    public boolean isTypeConflict() {
        return typeConflict;
    }
}
