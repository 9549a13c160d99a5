package norterex;

/**
 * How a checkout updates HEAD: {@link #SET} points it at the checked out branch or commit.
 */
enum RefUpdateMode {
	SET
}
