/*
 * Severity of a notification; publish maps it to a log level.
 */
package norterex;

public enum Severity
{
    ERROR,

    WARNING,

    INFO
}
