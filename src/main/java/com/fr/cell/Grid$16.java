package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$16 extends AbstractAction {
  private final Grid grid;

  Grid$16(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to tabActionMoveDirectoin with true; Grid$15 sends false instead.
    this.grid.tabActionMoveDirectoin(true);
  }
}
