package norterex;

/**
 * Result of compareEntries: ADDITION means missing in the second entry, DELETION missing in the
 * first.
 */
enum ChangeKind
{
  CHANGE,
  ADDITION,
  DELETION,
}
