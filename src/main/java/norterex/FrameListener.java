/*
 * Callbacks that FrameManager runs when a managed window opens or closes.
 */
package norterex;

public interface FrameListener {
  void windowOpened(ManagedWindow window);

  void windowClosed(ManagedWindow window);
}
