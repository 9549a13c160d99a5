package norterex;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The settings shared by the scans of one command or window: the settings directory, per-scan
 * property overrides and the scan's provider, strategy and policy.
 */
public final class ScanContext {
    private final File settingsDir;
    private final Map overrides;
    private final ScanProvider provider;
    private final ScanStrategy strategy;
    private final ScanPolicy policy;

    public ScanContext(@NotNull final File settingsDir, @NotNull final Map overrides, @NotNull final ScanProvider provider,
                       @NotNull final ScanStrategy strategy, @NotNull final ScanPolicy policy) {
        this.settingsDir = settingsDir;
        this.overrides = overrides;
        this.provider = provider;
        this.strategy = strategy;
        this.policy = policy;
    }
}
