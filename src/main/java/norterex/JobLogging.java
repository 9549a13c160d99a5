package norterex;

/**
 * The log that jobs on the {@link TaskQueue} and their interactive checks write to.
 */
public final class JobLogging {
    public static final Logger log = LoggerFactory.getLogger("norterex.job");

    private JobLogging() {
    }
}
