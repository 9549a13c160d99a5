package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Cache;
import norterex.CommandRegistry;
import norterex.LocaleSettings;
import norterex.Log;
import norterex.Preferences;
import norterex.RepositoryService;
import norterex.Services;
import norterex.Session;
import norterex.Theme;
import norterex.ToolRegistry;
import norterex.User;
import norterex.Workspace;

public interface AppContext {
	@NotNull Workspace getWorkspace();

	@NotNull User getUser();

	@NotNull RepositoryService getRepository();

	@NotNull Preferences getPreferences();

	@NotNull Session getSession();

	@NotNull MainWindow getMainWindow();

	@NotNull CommandRegistry getCommands();

	@NotNull Theme getTheme();

	@NotNull LocaleSettings getLocale();

	@NotNull ToolRegistry getNotifications();

	@NotNull Cache getCache();

	@NotNull Log getLog();

	@NotNull Services getServices();
}
