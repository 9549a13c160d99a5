/*
 * Takes one log entry at a time and returns a boolean result.
 */
package norterex;

public interface LogEntryHandler
{
  boolean handleLogEntry(LogEntry logEntry);
}
