package norterex;

/**
 * What a provider's editor panel is created to edit.
 */
public interface EditorInput {
}
