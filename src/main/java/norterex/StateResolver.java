/*
 * Decides how a file's status is displayed under the current view options. The static isShown
 * gates whole filter modes. resolveStatus turns an entry's index state, worktree state, extra flag
 * and rename-source role into a DisplayState through an ordered chain of checks, where the first
 * matching rule returns. The options and view context are fixed at construction and read on every
 * call, and the Object overload of resolve casts to StatusEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateResolver extends StateResolverBase {
    private final StatusViewOptions options;
    private final ViewContext config;

    public static boolean isShown(@NotNull FilterMode filterMode, @NotNull StatusViewOptions options, boolean force) {
        if (filterMode == null)
            throwNullArgument(0);

        if (options == null)
            throwNullArgument(1);

        // ALL is shown regardless of options; every other mode requires the force flag or the
        // show-all-files option, and modes without a dedicated option below are then shown.
        if (filterMode == FilterMode.ALL)
            return true;

        if (!force && !options.isShowAllFiles())
            return false;

        if (filterMode == FilterMode.UNMODIFIED)
            return options.isShowUnmodified();

        if (filterMode == FilterMode.IGNORED)
            return options.isShowIgnored();

        if (filterMode == FilterMode.SKIPPED)
            return options.isShowSkipped();

        return true;
    }

    public StateResolver(StatusViewOptions options, ViewContext config) {
        this.options = options;
        this.config = config;
    }

    @NotNull
    protected DisplayState resolve(@NotNull StatusEntry entry, @Nullable Object context) {
        if (entry == null)
            throwNullArgument(2);

        RenameInfo rename = entry.getRename();
        // The rename-source flag is true only when the entry has rename info that marks it as the
        // source.
        return resolveStatus(entry.getIndexState(), entry.getWorktreeState(), entry.getExtraFlag(),
                             rename != null && rename.isSource());
    }

    @NotNull
    DisplayState resolveStatus(@Nullable ChangeType indexState, @Nullable WorkingTreeStatus worktreeState,
                                       @Nullable FileFlag extraFlag, boolean renameSource) {
        // Unchanged?
        if ((indexState == null || indexState == ChangeType.UNCHANGED) && !options.isShowAllFiles()) {
            if (options.isStagedOnly()) {
                return DisplayState.invisible_unchanged;
            }

            // Unversioned worktree states never return from this check, leaving them to the
            // extra-flag test and the unversioned option check below.
            if (WorkingTreeStatus.isUnmodified(worktreeState) && !WorkingTreeStatus.UNVERSIONED_STATES.contains(worktreeState)) {
                return DisplayState.invisible_unchanged;
            }

            if (FileFlag.isUnchanged(extraFlag, false)) {
                return DisplayState.invisible_unchanged;
            }
        }

        if (!options.isShowUnversioned() && !options.isShowAllFiles() && indexState == ChangeType.UNCHANGED && WorkingTreeStatus.UNVERSIONED_STATES.contains(worktreeState)) {
            return DisplayState.invisible_unchanged;
        }

        // An entry counts as changed when it has an index state or a worktree state other than
        // UNMODIFIED, and its extra flag is not UNMODIFIED; unchanged entries enter the next block
        // only when unmodified files are shown outside staged-only mode.
        boolean changed = (indexState != null || worktreeState != WorkingTreeStatus.UNMODIFIED) && extraFlag != FileFlag.UNMODIFIED;
        if (!options.isStagedOnly() && options.isShowUnmodified() || changed) {
            // Ignored?
            if (options.isStagedOnly() || !options.isShowIgnored()) {
                if (worktreeState == WorkingTreeStatus.IGNORED) {
                    return DisplayState.invisible_ignored;
                }

                if (extraFlag == FileFlag.IGNORED && (indexState == null || indexState == ChangeType.UNCHANGED)) {
                    return DisplayState.invisible_ignored;
                }
            }

            // Rename source?
            if (!options.isStagedOnly() && options.isShowRenameSources() || !renameSource) {
                if (options.isStagedOnly() || !options.isShowSkipped()) {
                    if (worktreeState == WorkingTreeStatus.SKIPPED) {
                        return DisplayState.invisible_unchanged;
                    }

                    if (extraFlag == FileFlag.SKIPPED) {
                        return DisplayState.invisible_unchanged;
                    }
                }

                // Changed?
                if (options.isStagedOnly()) {
                    // In staged-only mode an entry without a real index change skips this return
                    // and reaches the final visible return.
                    if (indexState != null && indexState != ChangeType.UNCHANGED)
                        return DisplayState.visible;
                }
                else if ((options.isWorktreeOnly() || !options.isShowIndexOnlyChanges()) && indexState != ChangeType.MODIFIED) {
                    boolean acceptedIndexChange = indexState != null && indexState != ChangeType.UNCHANGED;
                    boolean worktreeUnchanged = WorkingTreeStatus.isUnmodified(worktreeState) || FileFlag.isUnchanged(extraFlag, true);
                    if (acceptedIndexChange && worktreeUnchanged)
                        return DisplayState.invisible_modified;
                }

                // Everything else is deemed to be possibly changed
                return DisplayState.visible;
            }
            else {
                return DisplayState.invisible_unchanged;
            }
        }
        else {
            // Everything else is deemed to be probably (worktree) unchanged.
            return options.isStagedOnly() || !config.assumesModified() && extraFlag != FileFlag.UNMODIFIED
                   ? DisplayState.invisible_unchanged
                   : DisplayState.invisible_modified;
        }
    }

    @Override
    @NotNull
    protected DisplayState resolve(@NotNull Object entry, @Nullable Object context) {
        return resolve((StatusEntry) entry, context);
    }

    private static void throwNullArgument(int parameterIndex) {
        // Indexes 3 to 17 denote null return values and raise IllegalStateException; lower indexes
        // are null arguments and raise IllegalArgumentException.
        boolean returnValue = parameterIndex >= 3 && parameterIndex <= 17;
        String message = String.format(returnValue
                ? "@NotNull method must not return null"
                : "Argument %s for @NotNull parameter must not be null", parameterIndex == 1 ? "1" : "0");
        throw returnValue ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
