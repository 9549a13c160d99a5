package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository opened for a status scan, with the data the scan takes from outside the
 * repository itself.
 */
public interface RepositoryConnection {
    @NotNull
    RepositoryContext getRepositoryContext();

    boolean isAttributesSupported();

    @NotNull
    LfsStates getLfsStates();

    @NotNull
    LfsStateCache getLfsStateCache();

    @NotNull
    TransitionId getTransitionId();
}
