package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * The repository a view or command works on.
 */
public class ViewContext2 extends RepositoryContext {
    public ViewContext2(@NotNull final Repository repository) {
        super(repository);
    }
}
