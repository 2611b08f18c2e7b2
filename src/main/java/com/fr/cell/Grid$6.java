package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$6 extends AbstractAction {
  private final Grid grid;

  Grid$6(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to leftKeyPressed with true; Grid$5 sends false instead.
    this.grid.leftKeyPressed(true);
  }
}
