/*
 * Supplies the concrete hooks that AbstractAppDelegate leaves open. Finding and writing the
 * configuration file are handed to ConfigFiles, the user interface is started through Gui.launch,
 * and the application icon comes from Images.
 */
package com.miratra.norterex;

import java.io.File;

import com.miratra.sc.application.Application;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import norterex.AbstractAppDelegate;
import norterex.ConfigFiles;
import norterex.Images;
import norterex.StartupContext;

class AppDelegate extends AbstractAppDelegate {
  AppDelegate(final StartupContext context) {
    super(context);
  }

  @Override
  protected File getConfigFile(final Application application) {
    return ConfigFiles.getFile(application);
  }

  @Override
  protected void writeConfig(final Application application) {
    ConfigFiles.write(application);
  }

  @Override
  protected void startUi() {
    Gui.launch();
  }

  @Override
  public @NotNull Image getIcon() {
    return Images.getAppIcon();
  }
}
