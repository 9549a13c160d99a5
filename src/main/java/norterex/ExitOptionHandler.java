/*
 * Receives the answer from the exit confirmation dialog through one-element arrays shared with
 * ExitHost.confirmExit. OK marks the exit accepted and runs the exit task, and any option clears
 * the waiting flag that ends the caller's event loop.
 */
package norterex;

class ExitOptionHandler extends OptionHandler {
  final boolean[] accepted;
  final Runnable runnable;
  final boolean[] waiting;
  final ExitHost host;

  ExitOptionHandler(ExitHost host, boolean[] accepted, Runnable runnable, boolean[] waiting) {
    this.host = host;
    this.accepted = accepted;
    this.runnable = runnable;
    this.waiting = waiting;
  }

  @Override
  protected void onOk() {
    this.accepted[0] = true;
    this.runnable.run();
  }

  @Override
  public void handleOption(int option) {
    super.handleOption(option);
    this.waiting[0] = false;
  }
}
