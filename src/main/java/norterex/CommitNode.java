package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One row of the Log's commits table: a commit (or the working tree) with its refs, its content
 * and its place in the laid-out graph. Parents and children are the linked rows of one layout.
 */
public final class CommitNode {
	@NotNull
	private final ShaSource id;
	private ShaSource sha;
	private final boolean visible;
	@NotNull
	private final List refs;
	private final boolean head;
	/** The parents' ids; the layout links the parents found among its nodes. */
	final List parentIds = new ArrayList();
	private List parents = new ArrayList();
	private List children = new ArrayList();
	@Nullable
	private CommitContent source;
	@Nullable
	private StashInfo stashInfo;
	@Nullable
	private ShaSource baseSha;
	private long time;
	@Nullable
	private String message;
	private boolean split;
	private boolean merged;
	@Nullable
	private Integer lane;
	private int index = -1;
	@Nullable
	private LayoutEntry entry;
	@Nullable
	private RowModel row;

	private CommitNode(@NotNull ShaSource id, boolean visible, @NotNull List refs, boolean head) {
		this.id = id;
		this.sha = id;
		this.visible = visible;
		this.refs = refs;
		this.head = head;
	}

	@NotNull
	public static CommitNode create(@NotNull ShaSource sha, boolean visible, @NotNull CommitState state, @NotNull List refs, boolean selected, boolean head) {
		return new CommitNode(sha, visible, refs, head);
	}

	/**
	 * The working-tree row over {@code parent} (HEAD), newer than any commit, titled {@code message}.
	 */
	@NotNull
	static CommitNode workingTree(@NotNull WorkingTreeRef ref, @NotNull CommitNode parent, @NotNull String message) {
		final CommitNode node = new CommitNode(ref, true, Collections.emptyList(), false);
		node.time = Math.max(System.currentTimeMillis(), parent.getTime());
		node.message = message;
		node.addParent(parent);
		return node;
	}

	/**
	 * The ids of the given nodes.
	 */
	@NotNull
	public static Set collectIds(@NotNull List nodes) {
		final Set ids = new HashSet();
		for (Object node : nodes) {
			ids.add(((CommitNode) node).getId());
		}
		return ids;
	}

	public void setSource(@NotNull CommitContent source, @NotNull NodeType type, int flags, @Nullable StashInfo stashInfo, @Nullable ShaSource baseSha) {
		this.source = source;
		this.stashInfo = stashInfo;
		this.baseSha = baseSha;
		this.time = source.getCommitter().getWhen().getTime();
		this.message = source.getMessage();
	}

	/**
	 * Drops the parent and child links (the parent ids stay).
	 */
	public void resetLinks() {
		parents = new ArrayList();
		children = new ArrayList();
	}

	/**
	 * Links {@code parent} as a further parent.
	 */
	public void addParent(@NotNull CommitNode parent) {
		parentIds.add(parent.getId());
		parents.add(parent);
		parent.children.add(this);
	}

	void link(@NotNull List parents) {
		this.parents = parents;
		for (Object parent : parents) {
			((CommitNode) parent).children.add(this);
		}
	}

	/**
	 * Forgets the previous layout: lane, row index, row and layout entry.
	 */
	public void clearLayout() {
		lane = null;
		index = -1;
		entry = null;
		row = null;
	}

	/**
	 * The commit's (or the working tree's) id, never rewritten.
	 */
	@NotNull
	public ShaSource getId() {
		return id;
	}

	/**
	 * The id the graph shows for the commit; null for a stash's commits, which hang beside the graph.
	 */
	@Nullable
	public ShaSource getSha() {
		return stashInfo == null ? sha : null;
	}

	public void setSha(@NotNull ShaSource sha) {
		this.sha = sha;
	}

	/**
	 * The committer time in milliseconds (for the working tree: when the row was made).
	 */
	public long getTime() {
		return time;
	}

	@NotNull
	public List getParents() {
		return parents;
	}

	@NotNull
	public List getChildren() {
		return children;
	}

	@Nullable
	public StashInfo getStashInfo() {
		return stashInfo;
	}

	public boolean isStashLike() {
		return stashInfo != null;
	}

	/**
	 * The stash a stash's commit belongs to (the commit refs/stash or its reflog names).
	 */
	@Nullable
	public ShaSource getStashSha() {
		return stashInfo != null ? stashInfo.getStash() : null;
	}

	/**
	 * The commit a stash was made on.
	 */
	@Nullable
	public ShaSource getBaseSha() {
		return baseSha;
	}

	/**
	 * Orders the stashes of one base commit (newer stashes sort higher).
	 */
	@NotNull
	public Comparable getSortKey() {
		return time;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setSplit(boolean split) {
		this.split = split;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	@Nullable
	public Integer getLane() {
		return lane;
	}

	void setLane(int lane) {
		this.lane = lane;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Nullable
	LayoutEntry getEntry() {
		return entry;
	}

	public void setEntry(@Nullable LayoutEntry entry) {
		this.entry = entry;
	}

	/**
	 * The graph row of the last layout.
	 */
	@Nullable
	public RowModel getRow() {
		return row;
	}

	void setRow(@Nullable RowModel row) {
		this.row = row;
	}

	/**
	 * The first line of the message (for the working tree its title).
	 */
	@NotNull
	public String getSubject() {
		final String text = message == null ? "" : message.trim();
		final int newline = text.indexOf('\n');
		return newline < 0 ? text : text.substring(0, newline);
	}

	/**
	 * The author's name, empty for a row without a commit (the working tree).
	 */
	@NotNull
	public String getAuthorName() {
		return source != null && source.getAuthor() != null ? source.getAuthor().getName() : "";
	}

	/**
	 * The refs pointing to the commit.
	 */
	@NotNull
	public List getRefs() {
		return refs;
	}

	public boolean isHead() {
		return head;
	}

	@Override
	public String toString() {
		return String.valueOf(id) + (stashInfo != null ? " (" + stashInfo.getName() + ")" : "");
	}
}
