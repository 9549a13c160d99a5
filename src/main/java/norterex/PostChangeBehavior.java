/*
 * Choices after a change: nothing, focus the next change, or focus the changed editor.
 */
package norterex;

public enum PostChangeBehavior {
    NONE,
    FOCUS_NEXT_CHANGE,
    FOCUS_CHANGED_EDITOR
}
