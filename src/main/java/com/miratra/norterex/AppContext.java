/*
 * Exposes the objects an application window or tool works with through one interface: workspace,
 * user, repository access, preferences, session, commands, theme, locale, notifications, cache,
 * logging, services, tools and settings. Every getter is declared @NotNull, so callers can use the
 * results without null checks. Besides the getters, update is the one method that acts on the
 * application instead of returning a part of it.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Cache;
import norterex.CommandRegistry;
import norterex.LocaleSettings;
import norterex.Logger;
import norterex.MainFrameController;
import norterex.Preferences;
import norterex.RepositoryFactory;
import norterex.Services;
import norterex.Session;
import norterex.Theme;
import norterex.NotificationHost;
import norterex.ToolRegistry;
import norterex.UiSettings;
import norterex.ViewSettings;
import norterex.User;
import norterex.Workspace;

public interface AppContext {
	@NotNull Workspace getWorkspace();

	@NotNull User getUser();

	@NotNull RepositoryFactory getRepositoryFactory();

	@NotNull Preferences getPreferences();

	@NotNull Session getSession();

	@NotNull ProjectWindow getMainWindow();

	@NotNull CommandRegistry getCommands();

	@NotNull Theme getTheme();

	@NotNull LocaleSettings getLocale();

	@NotNull NotificationHost getNotifications();

	@NotNull Cache getCache();

	@NotNull Logger getLog();

	@NotNull Services getServices();

	@NotNull ToolRegistry getToolRegistry();

	@NotNull ViewSettings getViewSettings();

	@NotNull UiSettings getUiSettings();

	/**
	 * The opener of repositories and file windows.
	 */
	@NotNull MainFrameController getController();

	/**
	 * Brings the main window's views up to date.
	 */
	void update();
}
