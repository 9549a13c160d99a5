package norterex;

/**
 * The label factory a changes view is configured with.
 */
public final class LabelFactory {
}
