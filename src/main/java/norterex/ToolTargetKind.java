package norterex;

/**
 * What an external tool can be run on: selected files, selected directories, or both.
 */
public enum ToolTargetKind
{
	FILE,
	DIR,
	BOTH
}
