package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import norterex.AppPaths;
import norterex.Session;
import norterex.Settings;
import norterex.StartupContext;

/**
 * The program's start: parses the command line and runs the command it names, or the window
 * program.
 */
public final class Main {
  private Main() {
  }

  public static void main(final String[] args) throws IOException {
    final OptionParser parser = new OptionParser();
    final GitIndexCommand gitIndexCommand = new GitIndexCommand();
    gitIndexCommand.defineOptions(parser);

    final OptionSet options;
    try {
      options = parser.parse(args);
    } catch (OptionException e) {
      System.err.println(e.getMessage());
      parser.printHelpOn(System.err);
      System.exit(1);
      return;
    }

    // Settings live in ~/.norterex unless norterex.settingsDir names another directory.
    final File settingsDir = new File(Settings.getString("norterex.settingsDir", new File(Settings.USER_HOME, ".norterex").getPath()));
    final Session session = new Session(new AppPaths(settingsDir));
    try {
      if (gitIndexCommand.execute(options, () -> session, new File(System.getProperty("user.dir")))) {
        return;
      }
    } catch (IllegalArgumentException | UncheckedIOException e) {
      // a directory that is no repository, or a repository that cannot be read
      System.err.println(e.getMessage());
      System.exit(1);
    }
    // Without a command the window program starts, with the repository path or URL given, if any.
    final List<?> arguments = options.nonOptionArguments();
    new AppDelegate(new StartupContext(session, arguments.isEmpty() ? null : String.valueOf(arguments.get(0)))).run();
  }
}
