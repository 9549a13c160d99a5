/*
 * Describes one ref update: its name, an optional symbolic target and peeled ref, a deleted flag,
 * the object id, and optional peeled and symbolic ids. equals compares all eight fields and treats
 * two nulls as equal. hashCode mixes the same fields in the same order, so equal specs always hash
 * alike.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefUpdateSpec {
    final RefName name;
    final RefName target;
    final boolean symbolic;
    final RefName peeled;
    private final boolean deleted;
    final ShaSource objectId;
    final ShaSource peeledId;
    final ShaSource symbolicId;

    /**
     * name and objectId must be non-null, because equals and hashCode dereference them without a
     * null check. The other reference arguments may be null.
     */
    protected RefUpdateSpec(@NotNull RefName name, @Nullable RefName target, boolean symbolic, @Nullable RefName peeled, boolean deleted, @NotNull ShaSource objectId, @Nullable ShaSource peeledId, @Nullable ShaSource symbolicId) {
        this.name = name;
        this.target = target;
        this.symbolic = symbolic;
        this.peeled = peeled;
        this.deleted = deleted;
        this.objectId = objectId;
        this.peeledId = peeledId;
        this.symbolicId = symbolicId;
    }

    @Nullable
    protected RefName getTargetRef() {
        return this.target;
    }

    @Nullable
    protected ShaSource getPeeledId() {
        return this.peeledId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && this.getClass() == obj.getClass()) {
            RefUpdateSpec other = (RefUpdateSpec)obj;
            if (!this.name.equals(other.name)) {
                return false;
            }
            // When this.target is null, the specs match only if the other target is null too.
            // Otherwise the comparison goes to target.equals.
            if (this.target != null ? !this.target.equals(other.target) : other.target != null) {
                return false;
            }
            if (this.symbolic != other.symbolic) {
                return false;
            }
            if (this.peeled != null ? !this.peeled.equals(other.peeled) : other.peeled != null) {
                return false;
            }
            if (this.deleted != other.deleted) {
                return false;
            }
            if (!this.objectId.equals(other.objectId)) {
                return false;
            }
            if (this.peeledId != null ? !this.peeledId.equals(other.peeledId) : other.peeledId != null) {
                return false;
            }
            // The last field decides the result directly, using the same null-safe rule as target,
            // peeled and peeledId.
            return this.symbolicId != null ? this.symbolicId.equals(other.symbolicId) : other.symbolicId == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier polynomial in which a null field adds 0 and a boolean adds 1 or 0.
        // Two specs that differ only in deleted get hashes 31^3 = 29791 apart, because three
        // fields follow that step.
        int result = this.name.hashCode();
        result = 31 * result + (this.target != null ? this.target.hashCode() : 0);
        result = 31 * result + (this.symbolic ? 1 : 0);
        result = 31 * result + (this.peeled != null ? this.peeled.hashCode() : 0);
        result = 31 * result + (this.deleted ? 1 : 0);
        result = 31 * result + this.objectId.hashCode();
        result = 31 * result + (this.peeledId != null ? this.peeledId.hashCode() : 0);
        result = 31 * result + (this.symbolicId != null ? this.symbolicId.hashCode() : 0);
        return result;
    }
}
