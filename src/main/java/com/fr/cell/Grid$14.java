package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$14 extends AbstractAction {
  private final Grid grid;

  Grid$14(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to enterActionMoveDirectoin with true; Grid$13 sends false instead.
    this.grid.enterActionMoveDirectoin(true);
  }
}
