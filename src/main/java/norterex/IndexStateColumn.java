/*
 * Table column that shows and sorts status entries by their index change type. Both instance entry
 * points cast their arguments to StatusEntry and delegate to the static describe and compare, so
 * the column works only with StatusEntry rows. Sorting refines ties on modified entries by
 * submodule version and then by rename role, and describe uses the same rename roles for its
 * labels.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexStateColumn extends SortableColumn {
    public static int compare(@NotNull StatusEntry a, @NotNull StatusEntry b, boolean compareParents) {
        if (a == null)
            throwNullArgument(1);

        if (b == null)
            throwNullArgument(2);

        ChangeType aType = a.getIndexState();
        ChangeType bType = b.getIndexState();
        // When either type is null, the tie-breaking steps are skipped and the raw types are
        // compared directly, without applying the direction flag.
        if (aType != null && bType != null) {
            int result = OrdinalComparison.compare(aType.getSortOrder(), bType.getSortOrder());
            if (result == 0 && aType == ChangeType.MODIFIED) {
                Version aVersion = a.getSubmoduleVersion();
                Version bVersion = b.getSubmoduleVersion();

                // Ties between two MODIFIED entries go first to the negated submodule version
                // comparison, then, if both versions exist and still tie, to an unnegated
                // comparison of their order values.
                result = -OrdinalComparison.compare(aVersion, bVersion);
                if (result == 0 && aVersion != null && bVersion != null) {
                    result = OrdinalComparison.compare(aVersion.getOrder(), bVersion.getOrder());
                }
            }

            if (result == 0) {
                // Rename groups are compared negated, so a renamed target (group 2) and a rename
                // source (group 1) get the opposite sign from a plain numeric comparison of their
                // groups.
                result = -OrdinalComparison.compare(
                        sortGroup(a.getRename(), aType), sortGroup(b.getRename(), bType));
            }

            return OrdinalComparison.applyDirection(result, compareParents);
        }
        else {
            return OrdinalComparison.compare(aType, bType);
        }
    }

    public IndexStateColumn() {
        super("Index State");
    }

    @Nullable
    public String describe(@NotNull FileItem entry) {
        if (entry == null)
            throwNullArgument(3);

        return describe((StatusEntry) entry);
    }

    public int compare(@NotNull FileItem a, @NotNull FileItem b, boolean compareParents) {
        if (a == null)
            throwNullArgument(4);

        if (b == null)
            throwNullArgument(5);

        return compare((StatusEntry) a, (StatusEntry) b, compareParents);
    }

    @Nullable
    public static String describe(@NotNull StatusEntry entry) {
        if (entry == null)
            throwNullArgument(0);

        ChangeType indexState = entry.getIndexState();
        if (indexState == null)
            return null;

        Version submoduleState = entry.getSubmoduleVersion();
        // A modified submodule is labelled with its version in parentheses, and this check comes
        // before the rename labels.
        if (indexState == ChangeType.MODIFIED && submoduleState != null)
            return indexState.toString() + " (" + submoduleState.toString() + ")";

        RenameInfo rename = entry.getRename();
        // Only a rename source that is REMOVED or a rename target that is ADDED gets a rename
        // label; other combinations fall through to the plain type text.
        if (rename != null) {
            if (rename.isSource() && indexState == ChangeType.REMOVED)
                return "Rename source";
            if (!rename.isSource() && indexState == ChangeType.ADDED)
                return "Renamed";
        }

        return indexState.toString();
    }

    /**
     * Example: a rename source whose index state is REMOVED gives 1, a rename target that is ADDED
     * gives 2, and everything else, including any null argument, gives 0.
     */
    private static int sortGroup(@Nullable RenameInfo rename, @Nullable ChangeType indexState) {
        return rename != null && indexState != null
               ? rename.isSource() && indexState == ChangeType.REMOVED
                 ? 1
                 : !rename.isSource() && indexState == ChangeType.ADDED ? 2 : 0
               : 0;
    }

    @Override
    @Nullable
    public String getText(@NotNull Object entry) {
        // Casts through FileItem to StatusEntry. Any other type throws ClassCastException.
        return describe((FileItem) entry);
    }

    @Override
    public int compare(@NotNull Object a, @NotNull Object b, boolean compareParents) {
        return compare((FileItem) a, (FileItem) b, compareParents);
    }

    private static void throwNullArgument(int parameterIndex) {
        throw new IllegalArgumentException(String.format(
                "Argument %s for @NotNull parameter must not be null", parameterIndex == 2 || parameterIndex == 5
                                                                      ? "1"
                                                                      : "0"));
    }
}
