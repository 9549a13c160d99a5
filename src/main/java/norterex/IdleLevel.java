/*
 * Two reasons a frame counts as idle: minimized or not active.
 */
package norterex;

public enum IdleLevel {
    minimized,
    deactivated
}
