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
  // The states of a path in a status scan: how its work tree stands against the index.
  UNCHANGED,
  MISSING,
  MODIFIED,
  STAGED,
  NESTED_REPOSITORY,
  UNINITIALIZED,
  ASSUME_UNCHANGED,
  ASSUME_UNCHANGED_MODIFIED;

  /**
   * A one-letter code for logs, after git's status letters.
   */
  char getCode()
  {
    switch (this) {
      case ADDITION: return 'A';
      case DELETION: case MISSING: return 'D';
      case UNCHANGED: return ' ';
      case STAGED: return 'S';
      case NESTED_REPOSITORY: return '?';
      case UNINITIALIZED: return '-';
      case ASSUME_UNCHANGED: return 'h';
      case ASSUME_UNCHANGED_MODIFIED: return 'H';
      default: return 'M';
    }
  }
}
