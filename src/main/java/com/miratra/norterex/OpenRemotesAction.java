/*
 * Menu action that opens the remotes dialog on the given dialog host, through the project window
 * that owns the tools menu.
 */
package com.miratra.norterex;

import norterex.DialogHost;
import norterex.Item;

class OpenRemotesAction extends Item {
  final DialogHost target;
  final ToolsMenuProvider owner;

  OpenRemotesAction(final ToolsMenuProvider owner, final DialogHost target) {
    this.owner = owner;
    this.target = target;
  }

  @Override
  protected void perform() {
    owner.owner.getRemotesOpener().open(target);
  }
}
