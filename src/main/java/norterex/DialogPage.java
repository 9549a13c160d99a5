package norterex;

/**
 * A dialog as a {@link DialogFactory} builds it.
 */
public interface DialogPage {
}
