package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;

import norterex.AppPaths;
import norterex.OpenAction;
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
    final Map<OpenAction, OptionSpec<String>> openSpecs = new EnumMap<>(OpenAction.class);
    openSpecs.put(OpenAction.log, parser.accepts("log", "opens the log of the file").withRequiredArg().describedAs("FILE"));
    openSpecs.put(OpenAction.blame, parser.accepts("blame", "opens the blame of the file, at the line if given").withRequiredArg().describedAs("FILE[:LINE]"));
    openSpecs.put(OpenAction.deepGit, parser.accepts("deep-git", "opens Deep Git on the file, at the line if given").withRequiredArg().describedAs("FILE[:LINE]"));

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
    final File workingDir = new File(System.getProperty("user.dir"));
    final File settingsDir = new File(Settings.getString("norterex.settingsDir", new File(Settings.USER_HOME, ".norterex").getPath()));
    final Session session = new Session(new AppPaths(settingsDir));
    try {
      if (gitIndexCommand.execute(options, () -> session, workingDir)) {
        return;
      }
    } catch (IllegalArgumentException | UncheckedIOException e) {
      // a directory that is no repository, or a repository that cannot be read
      System.err.println(e.getMessage());
      System.exit(1);
    }
    // Without a command the window program starts, with the repository path or URL given, if any,
    // or with the file to open a window for (a relative one against the working directory).
    final List<?> arguments = options.nonOptionArguments();
    String argument = arguments.isEmpty() ? null : String.valueOf(arguments.get(0));
    OpenRequest openRequest = null;
    for (Map.Entry<OpenAction, OptionSpec<String>> open : openSpecs.entrySet()) {
      if (options.has(open.getValue())) {
        final String file = options.valueOf(open.getValue());
        argument = new File(file).isAbsolute() ? file : new File(workingDir, file).getPath();
        openRequest = new OpenRequest(open.getKey(), null);
      }
    }
    new AppDelegate(new StartupContext(session, argument, openRequest)).run();
  }
}
