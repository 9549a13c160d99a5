package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * What the log shows, so that a selection in the Files view can be matched with it: the
 * repository, the path filter, the revision filter, the order and the query options.
 */
final class FileQuery {
    final Repository repository;
    final PathFilter pathFilter;
    final RevisionFilter revisionFilter;
    final SortOrder sortOrder;
    final QueryOptions options;

    FileQuery(@NotNull Repository repository, PathFilter pathFilter, RevisionFilter revisionFilter, SortOrder sortOrder, QueryOptions options) {
        this.repository = repository;
        this.pathFilter = pathFilter;
        this.revisionFilter = revisionFilter;
        this.sortOrder = sortOrder;
        this.options = options;
    }
}
