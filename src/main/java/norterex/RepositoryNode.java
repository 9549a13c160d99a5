package norterex;

/**
 * An entry of the repositories view: a repository the user opened or one of a hosting account.
 */
public interface RepositoryNode extends SelectableItem {
}
