package norterex;

/**
 * The id of the Log's working-tree row, which is no commit.
 */
public final class WorkingTreeRef implements ShaSource {
	public static final WorkingTreeRef DEFAULT = new WorkingTreeRef();

	private WorkingTreeRef() {
	}

	@Override
	public String getSha() {
		return "working-tree";
	}

	@Override
	public String toString() {
		return getSha();
	}
}
