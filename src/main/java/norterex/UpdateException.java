/*
 * Update failure that carries a short summary, a detail text for the user, and flags telling
 * callers whether a restart is required and whether to stay silent.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateException
    extends IOException
    implements Reportable
{
    private final String detail;
    private final String summary;
    private final boolean restartRequired;
    private final boolean silent;

    public UpdateException (@NotNull String message, @NotNull String summary, @NotNull String detail, @Nullable Throwable th,
        boolean restartRequired, boolean silent)
    {
        super(message, th);
        this.detail = detail;
        this.summary = summary;
        this.restartRequired = restartRequired;
        this.silent = silent;
    }

    @Override
    public String getSummary ()
    {
        // Adds the build to the summary, e.g. summary x gives "x; build=" followed by the value of
        // AppLogger.getBuild().
        return this.summary + "; " + "build=" + AppLogger.getBuild();
    }

    public boolean isRestartRequired ()
    {
        return this.restartRequired;
    }

    public @NotNull String getDetail ()
    {
        return this.detail;
    }

    public boolean isSilent ()
    {
        return this.silent;
    }

}
