package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An event of a repository's log graph that is handed to the repository's provider.
 */
public interface GraphEvent {
  @NotNull
  RepositoryRoot getRepository();
}
