/*
 * Orders TopoCommitEntry nodes by descending topo index, breaking ties by commit name. It asserts
 * that only an entry compared with itself yields 0.
 */
package norterex;

import java.util.Comparator;

class TopoEntryComparator implements Comparator {
    public int compareTopo(TopoCommitEntry n1, TopoCommitEntry n2) {
        // Negated so the higher index sorts first: indices 10 and 4 put the entry with 10 ahead.
        int i = -Long.compare(n1.node.getTopoIndex(), n2.node.getTopoIndex());
        if (i == 0) {
            i = n1.node.getCommit().name().compareTo(n2.node.getCommit().name());
        }

        Assertions.check(i != 0 || n1 == n2);
        return i;
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareTopo((TopoCommitEntry)first, (TopoCommitEntry)second);
    }
}
