/*
 * Collects the distinct index states, worktree states and extra flags seen across status entries
 * into three hash sets, then answers membership questions against them. The add methods ignore
 * null and duplicates, so each set holds each value at most once. The query methods cast their raw
 * set arguments to the matching element type.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class StatusEntrySet {
    private final Set indexEntries = new HashSet();
    private final Set worktreeEntries = new HashSet();
    private final Set extraEntries = new HashSet();

    /**
     * Produces text such as index(A, B), wt(C); only the index and worktree sets are printed, and
     * element order follows HashSet iteration.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("index(");
        appendAll(indexEntries, buffer);

        buffer.append("), wt(");
        appendAll(worktreeEntries, buffer);

        buffer.append(")");
        return buffer.toString();
    }

    public void addIndex(@Nullable ChangeType state) {
        if (state == null)
            return;

        indexEntries.add(state);
    }

    public void addWorktree(@Nullable WorkingTreeStatus state) {
        if (state == null)
            return;

        worktreeEntries.add(state);
    }

    public void addExtra(@Nullable FileFlag flag) {
        if (flag == null)
            return;

        extraEntries.add(flag);
    }

    /**
     * Returns false for an empty argument set, since the loop never runs.
     */
    public boolean containsAnyIndex(Set states) {
        for (ChangeType state : (Set<ChangeType>) states) {
            if (indexEntries.contains(state))
                return true;
        }

        return false;
    }

    public boolean containsAnyWorktree(Set states) {
        for (WorkingTreeStatus state : (Set<WorkingTreeStatus>) states) {
            if (worktreeEntries.contains(state))
                return true;
        }

        return false;
    }

    /**
     * Unlike the any-queries, an empty argument set yields true.
     */
    public boolean containsAllWorktree(Set states) {
        for (WorkingTreeStatus state : (Set<WorkingTreeStatus>) states) {
            if (!worktreeEntries.contains(state))
                return false;
        }

        return true;
    }

    public boolean containsAnyExtra(Set flags) {
        for (FileFlag flag : (Set<FileFlag>) flags) {
            if (extraEntries.contains(flag))
                return true;
        }

        return false;
    }

    private void appendAll(Set values, StringBuilder buffer) {
        boolean first = true;
        for (Object value : values) {
            if (!first)
                buffer.append(", ");

            buffer.append(value);
            first = false;
        }
    }
}
