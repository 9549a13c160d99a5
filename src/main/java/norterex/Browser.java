package norterex;

import java.io.IOException;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens URLs in the system's web browser (or the program the desktop has for them): on Linux
 * through the desktop's opener, xdg-open.
 */
public final class Browser
{
    private static final Logger LOG = LoggerFactory.getLogger("norterex.browser");

    private Browser ()
    {
    }

    public static void open (@NotNull String url)
    {
        if (PlatformUtil.isLinux()) {
            try {
                new ProcessBuilder("xdg-open", url).start();
            } catch (IOException e) {
                LOG.warn("Failed to open " + url + ": " + e.getMessage());
            }
        } else if (!Program.launch(url)) {
            LOG.warn("Failed to open " + url);
        }
    }
}
