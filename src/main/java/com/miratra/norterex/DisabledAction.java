/*
 * Placeholder menu action that always reports itself disabled and does nothing when performed.
 */
package com.miratra.norterex;

import norterex.Item;

class DisabledAction extends Item {
  final ToolbarItemHandler owner;

  DisabledAction(final ToolbarItemHandler owner) {
    this.owner = owner;
  }

  @Override
  protected boolean isEnabled() {
    return false;
  }

  @Override
  protected void perform() {
  }
}
