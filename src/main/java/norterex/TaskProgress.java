/*
 * Progress sink whose close declares no checked exception, so try-with-resources around it needs
 * no catch.
 */
package norterex;

public interface TaskProgress extends AutoCloseable, ProgressSink {
   @Override
   void close();
}
