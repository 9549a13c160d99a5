/*
 * Orders RepoPath values either by raw path string or in tree order, where each directory comes
 * directly before its descendants.
 */
package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class PathComparator implements Comparator {

	public static final PathComparator TREE_ORDER = new PathComparator(true);
	public static final PathComparator PLAIN_ORDER = new PathComparator(false);

	private final boolean treeOrder;

	public static List sortForTraversal(Collection paths) {
		return CollectionUtils.sorted(paths, TREE_ORDER);
	}

	public static List sortByPath(Collection paths) {
		return CollectionUtils.sorted(paths, PLAIN_ORDER);
	}

	private PathComparator(boolean treeOrder) {
		this.treeOrder = treeOrder;
	}

	public int compareRepoPaths(RepoPath path1, RepoPath path2) {
		return OrdinalComparison.compare(treeOrder ? sortKey(path1) : path1.getPath(), treeOrder ? sortKey(path2) : path2.getPath());
	}

	/**
	 * Appending "/" and turning every slash into a space makes a parent a prefix of its children
	 * and puts the separator below '-' or '.'. Under a character-code comparison, "/a/b" (" a b ")
	 * therefore sorts before "/a-x" (" a-x "), while plain order puts "/a-x" first.
	 */
	private static String sortKey(RepoPath path) {
		return (path.getPath() + "/").replace('/', ' ');
	}

	@Override
	public int compare(Object arg1, Object arg2) {
		return compareRepoPaths((RepoPath) arg1, (RepoPath) arg2);
	}
}
