/*
 * Holds one ref's move from commitId to targetId, with the target ref's name and the forced and
 * deleted flags. It also has mutable bookkeeping fields (seen, outCount, level) that other code
 * fills in. toString shows only the ref's display name.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefDescriptor {
    final Set seen = new HashSet();
    private final RefName ref;
    final ShaSource commitId;
    final RefName targetRef;
    final ShaSource targetId;
    final boolean forced;
    final boolean deleted;
    int outCount;
    int level;

    protected RefDescriptor(@NotNull RefName ref, @NotNull ShaSource commitId, @NotNull RefName targetRef, @NotNull ShaSource targetId, boolean forced, boolean deleted) {
        this.ref = ref;
        this.commitId = commitId;
        this.targetRef = targetRef;
        this.targetId = targetId;
        this.forced = forced;
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return ref.getDisplayName();
    }
}
