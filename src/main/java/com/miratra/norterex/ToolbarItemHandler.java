/*
 * Walks a toolbar layout while a menu is being built and makes sure toolbar items have menu
 * actions. Any item that is not among the model's known items and has no registered action gets a
 * disabled placeholder action.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.Environment;
import norterex.Item;
import norterex.MenuActionMap;
import norterex.ToolbarGroups;
import norterex.ToolbarItem;
import norterex.ToolbarModel;
import norterex.ToolbarNode;
import norterex.ToolbarVisitor;

class ToolbarItemHandler extends ToolbarVisitor {
  private final Set knownItems;
  final ToolbarModel model;
  final MenuActionMap menu;
  final ToolsMenuProvider owner;

  ToolbarItemHandler(final ToolsMenuProvider owner, final ToolbarModel model, final MenuActionMap menu) {
    this.owner = owner;
    this.model = model;
    this.menu = menu;
    this.knownItems = model.getKnownItems();
  }

  @Override
  protected void visitNode(@NotNull final ToolbarNode node) {
    // Outside debug mode, nodes of the debug group are not visited, so their items get no
    // placeholder.
    if (!Environment.isDebug() && node.getGroup().equals(ToolbarGroups.getDebugGroup())) {
      return;
    }
    super.visitNode(node);
  }

  @Override
  protected void visitItem(@NotNull final ToolbarItem item) {
    if (knownItems.contains(item)) {
      return;
    }
    // Checking for an existing action first keeps the actions registered earlier by
    // ToolsMenuProvider.populateMenu from being replaced.
    if (this.menu.getActions().get(item) == null) {
      // tool bar action, but no menu action was registered
      final Item action = new DisabledAction(this);
      action.setDisabled();
      this.menu.register(item, action);
    }
  }
}
