package norterex;

/**
 * How a finished Git-Flow feature goes into the develop branch.
 */
public enum FinishMode {
	/**
	 * Merged (a merge commit unless gitflow.feature.finish.no-ff is false).
	 */
	MERGE,
	/**
	 * Rebased onto develop, which is then moved to the rebased feature.
	 */
	REBASE,
	/**
	 * Squashed into a single commit on develop.
	 */
	SQUASH
}
