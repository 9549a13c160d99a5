package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a history starts and how many commits it shows.
 */
public final class HistoryStart {
	/**
	 * At HEAD, all commits.
	 */
	public static final HistoryStart DEFAULT = new HistoryStart(null, null);

	@Nullable
	private final RevisionAnchor anchor;
	@Nullable
	private final Integer maxCount;

	/**
	 * @param anchor   the revision to start at, null for HEAD
	 * @param maxCount the most commits to show, null for all
	 */
	public HistoryStart(@Nullable RevisionAnchor anchor, @Nullable Integer maxCount) {
		this.anchor = anchor;
		this.maxCount = maxCount;
	}

	/**
	 * The revision's text, "HEAD" by default.
	 */
	@NotNull
	public String getStartSpec() {
		return anchor != null ? anchor.getRevision().getSpec() : "HEAD";
	}

	@Nullable
	public Integer getMaxCount() {
		return maxCount;
	}
}
