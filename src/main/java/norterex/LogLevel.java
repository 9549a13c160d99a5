package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A log level chosen at run time, writing to the matching method of a {@link Logger}.
 */
public enum LogLevel
{
    ERROR,

    WARNING,

    INFO;

    public void log (@NotNull Logger log, String message)
    {
        switch (this) {
        case ERROR:
            log.error(message);
            break;
        case WARNING:
            log.warn(message);
            break;
        default:
            log.info(message);
            break;
        }
    }
}
