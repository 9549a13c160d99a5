package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenAction;

/**
 * What to open for a file given from outside: its log, its blame or Deep Git, at an optional
 * revision.
 */
public final class OpenRequest {
  private final OpenAction action;
  @Nullable
  private final String revision;

  public OpenRequest(@NotNull final OpenAction action, @Nullable final String revision) {
    this.action = action;
    this.revision = revision;
  }

  @NotNull
  public OpenAction getAction() {
    return action;
  }

  /**
   * The revision to start at, null for the current one.
   */
  @Nullable
  public String getRevision() {
    return revision;
  }
}
