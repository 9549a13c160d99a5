package norterex;

/**
 * The Log window's view state, handed to its views; the Files view keeps it for its listeners.
 */
public final class ViewModel {
}
