package norterex;

/**
 * The source-text options a changes view is made with.
 */
public final class SourceOptions {
}
