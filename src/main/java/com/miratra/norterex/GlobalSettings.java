package com.miratra.norterex;

import java.time.Clock;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConfigSection;
import norterex.Evaluation;
import norterex.Preferences;
import norterex.ReuseWindowSetting;
import norterex.StartupSettings;

/**
 * The program-wide settings the opening of windows follows: the executables and the other
 * preferences (the configuration's "preferences" section) and the evaluation period.
 */
public final class GlobalSettings {
  /**
   * Whether the master password is asked for when the program starts with a repository.
   */
  public static final String ASK_FOR_MASTER_PASSWORD = "askForMasterPasswordAtStartup";
  /**
   * Whether the user is still to be warned once about passwords stored in plain text.
   */
  public static final String WARN_ABOUT_PLAIN_TEXT_PASSWORDS = "warnAboutPlainTextPasswords";
  /**
   * Whether an open window for the same file is reused: "reuse", "new" or "ask".
   */
  public static final String REUSE_WINDOW = "reuseWindow";

  private final Preferences preferences;
  private final StartupSettings startupSettings;
  private final Evaluation evaluation;

  public GlobalSettings(@NotNull final ConfigSection configuration) {
    this.preferences = new Preferences(configuration);
    this.startupSettings = new StartupSettings(preferences);
    this.evaluation = new Evaluation(configuration.getOrCreateSection("evaluation"), Clock.systemDefaultZone());
  }

  /**
   * The configured git executable, null if none is.
   */
  @NotNull
  public Supplier<String> getGitExecutable() {
    return () -> preferences.get(Preferences.GIT_EXECUTABLE);
  }

  /**
   * The configured Mercurial executable, null if none is.
   */
  @NotNull
  public Supplier<String> getHgExecutable() {
    return () -> preferences.get(Preferences.HG_EXECUTABLE);
  }

  @NotNull
  public ReuseWindowSetting getReuseWindowSetting() {
    return ReuseWindowSetting.fromValue(preferences.get(REUSE_WINDOW));
  }

  public boolean isAskForMasterPasswordAtStartup() {
    return Boolean.TRUE.equals(getBoolean(ASK_FOR_MASTER_PASSWORD));
  }

  /**
   * @return null while the check has not run yet
   */
  @Nullable
  public Boolean getWarnAboutPlainTextPasswords() {
    return getBoolean(WARN_ABOUT_PLAIN_TEXT_PASSWORDS);
  }

  public void setWarnAboutPlainTextPasswords(final boolean warn) {
    preferences.set(WARN_ABOUT_PLAIN_TEXT_PASSWORDS, String.valueOf(warn));
  }

  /**
   * The preferences themselves, for settings kept by the windows (e.g. the Log window's "Show Refs").
   */
  @NotNull
  public Preferences getPreferences() {
    return preferences;
  }

  @NotNull
  public StartupSettings getStartupSettings() {
    return startupSettings;
  }

  @NotNull
  public Evaluation getEvaluation() {
    return evaluation;
  }

  @Nullable
  private Boolean getBoolean(@NotNull final String key) {
    final String value = preferences.get(key);
    return value != null ? Boolean.valueOf(value.trim()) : null;
  }
}
