package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.PasswordStore;
import norterex.RepositoryList;
import norterex.ToolSettings;

/**
 * The services the opening of repositories and windows uses: the settings, the known
 * repositories, the password store and the settings of the file tools.
 */
public final class AppServices {
  private final GlobalSettings settings;
  private final RepositoryList repositories;
  private final PasswordStore passwordStore;
  private final ToolSettings toolSettings;

  public AppServices(@NotNull final GlobalSettings settings, @NotNull final RepositoryList repositories, @NotNull final PasswordStore passwordStore,
                     @NotNull final ToolSettings toolSettings) {
    this.settings = settings;
    this.repositories = repositories;
    this.passwordStore = passwordStore;
    this.toolSettings = toolSettings;
  }

  @NotNull
  public GlobalSettings getSettings() {
    return settings;
  }

  @NotNull
  public RepositoryList getRepositories() {
    return repositories;
  }

  @NotNull
  public PasswordStore getPasswordStore() {
    return passwordStore;
  }

  @NotNull
  public ToolSettings getToolSettings() {
    return toolSettings;
  }
}
