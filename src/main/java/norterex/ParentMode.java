package norterex;

/**
 * Which parents of a merge a history walk follows, and when the merge itself is shown.
 */
public enum ParentMode
{
  /** Follows every parent; the merge is shown when the paths differ from its first parent. */
  ALL_PARENTS,
  /** Follows the first parent only, as if the merge were a plain commit. */
  PRIMARY_PARENT_ONLY,
  /** Follows the first parent, and also the single other parent in which the paths are unchanged. */
  UNCHANGED_AND_PRIMARY_PARENT
}
