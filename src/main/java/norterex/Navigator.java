/*
 * Reports whether moving backward or forward is currently possible.
 */
package norterex;

public interface Navigator {
    boolean hasPrevious();

    boolean hasNext();
}
