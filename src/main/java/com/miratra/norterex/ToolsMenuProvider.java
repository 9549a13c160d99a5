/*
 * Provides the tools menu of a project window and reacts to selection changes. populateMenu builds
 * a fresh action map on every call and registers the open, branches, remotes and settings actions.
 * It then lets ToolbarItemHandler fill the gaps with disabled placeholders and fills the menu from
 * the main toolbar layout plus the tools and windows submenus. A selection change may switch the
 * hosting filter and refresh the repositories view.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import norterex.AbstractMenuProvider;
import norterex.ActionKeys;
import norterex.DialogHost;
import norterex.HostedRepositoryEntry;
import norterex.HostingFilter;
import norterex.MenuActionMap;
import norterex.MenuContext;
import norterex.MenuFactory;
import norterex.MenuIds;
import norterex.MenuItems;
import norterex.RepositoryEntry;
import norterex.RepositoryNode;
import norterex.SelectableItem;
import norterex.Selection;
import norterex.SettingsAction;
import norterex.SubmenuProvider;
import norterex.SubmenuProviders;
import norterex.Tool;
import norterex.ToolRegistry;
import norterex.ToolbarLayout;
import norterex.ToolbarModel;
import norterex.UiThread;
import norterex.WindowsMenuFiller;

final class ToolsMenuProvider extends AbstractMenuProvider {
	final ProjectWindow owner;
	private final MenuFactory menuFactory;
	private final MenuContext menuContext;

	public ToolsMenuProvider(
			@NotNull ProjectWindow owner,
			@NotNull MenuFactory menuFactory,
			@NotNull MenuContext menuContext) {
		super(MenuIds.newId());

		this.owner = owner;
		this.menuFactory = menuFactory;
		this.menuContext = menuContext;
	}

	@Override
	public void refresh() {
		owner.getContext()
				.update();
	}

	@Override
	public void onSelectionChanged(
			Selection selection) {
		// When the hosting filter is enabled, the selection chooses which side to show. If only
		// local repository entries are selected, showHosted becomes false; if only hosted entries
		// are selected, it becomes true. A mix of both, or neither, leaves the filter unchanged.
		HostingFilter filter = owner.getContext()
				.getViewSettings()
				.getHostingFilter();
		if (filter.isEnabled()) {
			boolean local = false;
			boolean hosted = false;
			for (SelectableItem item : selection.getItems()) {
				if (item instanceof RepositoryNode) {
					if (item instanceof RepositoryEntry) {
						if (((RepositoryEntry) item).isLocal()) {
							local = true;
						}
					}
					else if (item instanceof HostedRepositoryEntry) {
						hosted = true;
					}
				}
			}
			if (local != hosted) {
				filter.setShowHosted(hosted);
			}
		}

		// The repositories view is refreshed once if any selected item is a repository node,
		// whether or not the filter is enabled.
		for (SelectableItem item : selection.getItems()) {
			if (item instanceof RepositoryNode) {
				owner.getRepositoriesView()
						.refresh();
				return;
			}
		}
	}

	@Override
	public void populateMenu(@NotNull Menu menu, Selection selection) {
		DialogHost dialogHost = UiThread.getInstance()
				.getDialogHost();
		MenuActionMap menuActions = new MenuActionMap(menuContext, menuFactory, owner.getContext()
				.getUiSettings()
				.getKeyBindings());
		// Every action must be registered before the layout is visited, because ToolbarItemHandler
		// adds placeholders only for items that still lack an action.
		menuActions.register(ActionKeys.OPEN, owner.getOpenActions()
				.createOpenAction());
		menuActions.register(ActionKeys.SHOW_BRANCHES,
				new OpenBranchesAction(this, dialogHost));
		menuActions.register(ActionKeys.SHOW_REMOTES,
				new OpenRemotesAction(this, dialogHost));
		menuActions.register(ActionKeys.SETTINGS,
				new SettingsAction(dialogHost));
		ToolbarModel toolbar = owner.getToolbars()
				.getMainToolbar();
		ToolbarLayout layout = toolbar.getLayout();
		layout.accept(new ToolbarItemHandler(this, toolbar, menuActions));
		menuActions.complete();

		// The "tools" submenu gets one item per registered tool; "windows" is filled by
		// WindowsMenuFiller from the current selection.
		SubmenuProvider submenus = createSubmenu("tools", owner.getContext()
				.getToolRegistry(), selection);
		layout.fillMenu(menuActions.getActions(), submenus, menu);
	}

	private SubmenuProvider createSubmenu(String name, ToolRegistry registry, Selection selection) {
		SubmenuProviders providers = new SubmenuProviders();
		// Each filler receives its argument as MenuItems and appends to it; tool menu items are
		// created for the owning project window.
		providers.add(name, arg -> {
			MenuItems items = (MenuItems) arg;
			for (Tool tool : registry.getTools()) {
				items.add(tool.createMenuItem(owner));
			}
		});
		providers.add("windows", arg -> {
			MenuItems items = (MenuItems) arg;
			new WindowsMenuFiller(items, selection);
		});
		return providers;
	}
}
