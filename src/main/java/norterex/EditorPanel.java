package norterex;

/**
 * An editor panel a provider creates for a repository.
 */
public interface EditorPanel {
}
