package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$13 extends AbstractAction {
  private final Grid grid;

  Grid$13(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to enterActionMoveDirectoin with false; Grid$14 sends true instead.
    this.grid.enterActionMoveDirectoin(false);
  }
}
