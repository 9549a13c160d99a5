/*
 * Callback told after each batch of idle tasks has run.
 */
package norterex;

public interface TasksExecutedListener {
    void tasksExecuted();
}
