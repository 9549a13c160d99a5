package norterex;

/**
 * A mouse or key event on a row that a row extension may handle.
 */
public interface InputEvent {
}
