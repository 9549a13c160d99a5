/*
 * Forwards its window's open, close and change events to FrameManager, which rebuilds every
 * registered window menu; activation events do nothing.
 */
package norterex;

class ManagedWindowListener implements WindowStateListener {
  final ManagedWindow window;

  ManagedWindowListener(ManagedWindow window) {
    this.window = window;
  }

  @Override
  public void windowOpened() {
    this.window.refreshWindowMenus();
  }

  @Override
  public void windowClosed() {
    this.window.refreshWindowMenus();
  }

  @Override
  public void windowChanged() {
    this.window.refreshWindowMenus();
  }

  @Override
  public void windowActivated() {
  }
}
