package norterex;

/**
 * Hears of the directory tree a view's header toolbar is laid out for; the Files view sets none.
 */
public interface TreeListener {
}
