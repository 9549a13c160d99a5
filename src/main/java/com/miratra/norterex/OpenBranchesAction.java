/*
 * Menu action that opens the branches dialog on the given dialog host, through the project window
 * that owns the tools menu.
 */
package com.miratra.norterex;

import norterex.DialogHost;
import norterex.Item;

class OpenBranchesAction extends Item {
  final DialogHost target;
  final ToolsMenuProvider owner;

  OpenBranchesAction(final ToolsMenuProvider owner, final DialogHost target) {
    this.owner = owner;
    this.target = target;
  }

  @Override
  protected void perform() {
    owner.owner.getBranchesOpener().open(target);
  }
}
