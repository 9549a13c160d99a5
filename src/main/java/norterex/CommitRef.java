package norterex;

/**
 * Adds no members to ShaRef.
 */
public interface CommitRef extends ShaRef {
}
