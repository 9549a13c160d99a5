package norterex;

/**
 * The state a provider's view panel is created with.
 */
public interface PanelState {
}
