package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$5 extends AbstractAction {
  private final Grid grid;

  Grid$5(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to leftKeyPressed with false; Grid$6 sends true instead.
    this.grid.leftKeyPressed(false);
  }
}
