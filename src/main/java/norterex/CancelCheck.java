package norterex;

/**
 * Asked by long-running work whether it should stop.
 */
public interface CancelCheck {
    CancelCheck NONE = () -> false;

    boolean isCancelled();
}
