package norterex;

/**
 * Hands out the object a command or view works on, looked up when it is needed.
 */
public interface SelectionSupplier<T> {
    T getObject();
}
