package norterex;

/**
 * A topic of the items a provider collects for a repository's nodes.
 */
public interface InfoActionType {
}
