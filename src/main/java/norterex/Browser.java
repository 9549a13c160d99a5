package norterex;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens URLs in the system's web browser (or the program the desktop has for them).
 */
public final class Browser
{
    private static final Logger LOG = LoggerFactory.getLogger("norterex.browser");

    private Browser ()
    {
    }

    public static void open (@NotNull String url)
    {
        if (!Program.launch(url)) {
            LOG.warn("Failed to open " + url);
        }
    }
}
