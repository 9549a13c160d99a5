package norterex;

/**
 * The Log window's event hub, handed to its views; the Files view keeps it for its listeners.
 */
public final class EventBus {
}
