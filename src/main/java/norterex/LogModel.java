package norterex;

/**
 * The Log window's commit model, handed to its views; the Files view keeps it for its listeners.
 */
public final class LogModel {
}
