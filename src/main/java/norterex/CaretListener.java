/*
 * Callback that receives the caret's new line, column and character offset.
 */
package norterex;

public interface CaretListener {
    void caretMoved(int line, int column, int offset);
}
