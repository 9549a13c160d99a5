/*
 * A tool popup menu for the repositories view that offers the registry's tools. Each time it is
 * populated it takes a ToolRequest from the view's selection at that moment, and the tool items it
 * creates ask this menu, as their ToolRequestSource, for that request and for the registry's tool
 * scope.
 */
package com.miratra.norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.MenuContext;
import norterex.MoveTarget;
import norterex.Tool;
import norterex.ToolAction;
import norterex.ToolPopupMenu;
import norterex.ToolRegistry;
import norterex.ToolRequest;
import norterex.ToolRequestSource;
import norterex.ToolScope;

/**
 * The repositories view's popup menu: the tools that apply to the repository selected when it
 * opens.
 */
final class RepositoryToolPopupMenu extends ToolPopupMenu implements ToolRequestSource {
  private final ToolRegistry registry;
  private final RepositoriesView view;
  @Nullable
  private ToolRequest request;

  RepositoryToolPopupMenu(@NotNull final MenuContext menuContext, @NotNull final ToolRegistry registry, @NotNull final RepositoriesView view) {
    super(menuContext, registry);
    this.registry = registry;
    this.view = view;
  }

  @Override
  protected void populate(@NotNull final MoveTarget target, @Nullable final Point mouse) {
    // Taken before the items are added so that they see the selection of this opening.
    request = ToolRequest.forRepository(view.getSelection());
    addToolItems(target);
  }

  @Nullable
  @Override
  protected ToolAction createToolItem(@NotNull final Tool tool) {
    // Passing this makes the item read its request from this menu rather than from the main
    // window.
    return tool.createMenuItem(this);
  }

  @Nullable
  @Override
  public ToolRequest getToolRequest() {
    return request;
  }

  @NotNull
  @Override
  public ToolScope getToolScope() {
    return registry.getToolScope();
  }
}
