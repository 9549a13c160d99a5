package norterex;

/**
 * What a row extension is asked about: the rows of the view it extends.
 */
public interface RowContext {
}
