package norterex;

/**
 * Which repository a file is located in: by default the innermost one that contains it.
 */
public enum LocateMode {
	DEFAULT
}
