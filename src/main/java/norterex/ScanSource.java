/*
 * Hands a status scan the repository context it was built with and Git-LFS states read from that
 * context's config. One LFS state cache and one transition ID are created per source, so every
 * caller going through the same source shares them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a status scan to an open repository within a scan context.
 */
public final class ScanSource implements RepositoryConnection {
    private final ViewContext context;
    private final ScanContext scanContext;
    private final ScanMode mode;
    private final TransitionId transitionId = new TransitionId();
    private final LfsStateCache lfsStateCache = new LfsStateCache();

    public ScanSource(@NotNull final ViewContext context, @NotNull final ScanContext scanContext, @NotNull final ScanMode mode) {
        this.context = context;
        this.scanContext = scanContext;
        this.mode = mode;
    }

    @NotNull
    @Override
    public RepositoryContext getRepositoryContext() {
        return context;
    }

    @Override
    public boolean isAttributesSupported() {
        return true;
    }

    @NotNull
    @Override
    public LfsStates getLfsStates() {
        // Reads the config anew on each call, so a config change shows up in later calls, unlike
        // the cache, which is kept.
        return LfsStates.fromConfig(context.getConfig());
    }

    @NotNull
    @Override
    public LfsStateCache getLfsStateCache() {
        return lfsStateCache;
    }

    @NotNull
    @Override
    public TransitionId getTransitionId() {
        return transitionId;
    }
}
