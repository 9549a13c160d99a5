/*
 * Supplies input streams for a file's content at a given commit reference from a repository. The
 * factory methods check that the path exists at the revision before building an instance.
 * createStream then either reads the stored content or, when the repository reports the path as a
 * submodule, renders the submodule entry through StreamFactory. Submodule lookups try the index
 * first and fall back to HEAD. Stream failures surface as IOException even though no throws clause
 * declares it.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContentStreamSource implements StreamSource {
    private final CommitRef revision;
    private final GitRepository repository;
    private final RepoPath path;
    private final DateFormat dateFormat;
    private final boolean cached;

    /**
     * Returns null rather than an instance when the repository does not contain the path at that
     * revision, so callers must check the result.
     */
    @Nullable
    public static ContentStreamSource create(GitRepository repository, RepoPath path, @NotNull CommitRef revision,
                                             @Nullable DateFormat dateFormat, boolean cached) {
        if (revision == null)
            throwNullArgument(0);

        if (!repository.contains(path, revision))
            return null;

        return new ContentStreamSource(repository, path, revision, dateFormat, cached);
    }

    @NotNull
    public static InputStream openStream(@NotNull RepoPath path, @NotNull CommitRef revision,
                                         @Nullable DateFormat dateFormat, @NotNull GitRepository repository) {
        if (path == null)
            throwNullArgument(1);

        if (revision == null)
            throwNullArgument(2);

        if (repository == null)
            throwNullArgument(3);

        FileEntry submoduleEntry = repository.findSubmoduleEntry(path, revision);
        // A missing submodule entry does not fail: the caller gets a stream holding a UTF-8
        // message naming the SHA when one is available, and otherwise the revision's display name.
        if (submoduleEntry == null) {
            ShaSource shaSource = revision.getShaSource();
            String locator = shaSource != null ? shaSource.getSha() : revision.getDisplayName();
            String message = "Could not find submodule commit '" + locator + "'.";
            return new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8));
        }

        InputStream stream = StreamFactory.create(submoduleEntry, dateFormat).createStream();
        if (stream == null)
            throwNullArgument(4);

        return stream;
    }

    @Nullable
    public static StreamSource createForSubmodule(@NotNull RepoPath path, @NotNull DateFormat dateFormat,
                                                  @NotNull GitRepository repository, boolean cached) {
        if (path == null)
            throwNullArgument(5);

        if (dateFormat == null)
            throwNullArgument(6);

        if (repository == null)
            throwNullArgument(7);

        // The index version is tried first with the caller's cached flag; HEAD is tried only when
        // the index yields nothing and the path is tracked, and that read is always uncached.
        ContentStreamSource submoduleVersion = create(repository, path, CommitRef.INDEX, dateFormat, cached);
        if (submoduleVersion == null && repository.isTracked(path)) {
            submoduleVersion = create(repository, path, CommitRef.HEAD, dateFormat, false);
        }

        return submoduleVersion;
    }

    private ContentStreamSource(GitRepository repository, RepoPath path, @NotNull CommitRef revision,
                                @Nullable DateFormat dateFormat, boolean cached) {
        if (revision == null)
            throwNullArgument(8);

        this.repository = repository;
        this.path = path;
        this.revision = revision;
        this.dateFormat = dateFormat;
        this.cached = cached;
    }

    @Override
    @NotNull
    public InputStream createStream() {
        try {
            // Submodule paths are routed to openStream, which renders the submodule entry, instead
            // of openContent.
            if (repository.getLoadResult(path, revision) == LoadResult.SUBMODULE)
                return openStream(path, revision, dateFormat, repository);

            InputStream stream = repository.openContent(path, revision, cached);
            if (stream == null)
                throwNullArgument(9);

            return stream;
        }
        catch (StreamException ex) {
            IOException wrapper = new IOException(ex.getMessage());
            wrapper.initCause(ex);
            // sneakyThrow never returns; the throw keyword only satisfies the compiler's flow
            // check, while the IOException reaches callers unchecked with the StreamException as
            // its cause.
            throw sneakyThrow(wrapper);
        }
    }

    @NotNull
    public CommitRef getRevision() {
        CommitRef result = revision;
        if (result == null)
            throwNullArgument(10);

        return result;
    }

    private static void throwNullArgument(int parameterIndex) {
        // Indexes 4, 9 and 10 mark null return values and raise IllegalStateException; all others
        // are null arguments and raise IllegalArgumentException.
        boolean returnValue = parameterIndex == 4 || parameterIndex == 9 || parameterIndex == 10;
        String message = String.format(returnValue
                ? "@NotNull method must not return null"
                : "Argument %s for @NotNull parameter must not be null", parameterIndex == 1 || parameterIndex == 5 ? "0" : parameterIndex == 2 || parameterIndex == 6 ? "1" : parameterIndex == 3 ? "3" : "2");
        throw returnValue ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
