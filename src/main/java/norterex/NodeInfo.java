package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row a provider shows under a commit of the log, such as a pull request on it.
 */
public final class NodeInfo {
  @NotNull
  private final String text;

  public NodeInfo(@NotNull String text) {
    this.text = text;
  }

  @NotNull
  public String getText() {
    return text;
  }
}
