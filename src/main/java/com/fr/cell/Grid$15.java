package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$15 extends AbstractAction {
  private final Grid grid;

  Grid$15(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to tabActionMoveDirectoin with false; Grid$16 sends true instead.
    this.grid.tabActionMoveDirectoin(false);
  }
}
