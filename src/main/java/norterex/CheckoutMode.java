package norterex;

/**
 * What a checkout does with local changes: keep them (a checkout they conflict with fails).
 */
public enum CheckoutMode {
	KEEP_CHANGES
}
