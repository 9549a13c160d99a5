package norterex;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One run of the program, with the directories it keeps its settings in.
 */
public final class Session {
    private final AppPaths paths;
    @Nullable
    private final Repository repository;

    public Session(@NotNull final AppPaths paths) {
        this(paths, null);
    }

    /**
     * A session on one repository, whose objects a history walk reads.
     */
    public Session(@NotNull final AppPaths paths, @Nullable final Repository repository) {
        this.paths = paths;
        this.repository = repository;
    }

    /**
     * Only for a session on a repository.
     */
    @NotNull
    public Repository getRepository() {
        return Assertions.notNull(repository);
    }

    /**
     * A reader of the session's repository; closing it is the caller's.
     */
    @NotNull
    public ObjectReader newObjectReader() {
        return getRepository().newObjectReader();
    }

    @NotNull
    public AppPaths getPaths() {
        return paths;
    }
}
