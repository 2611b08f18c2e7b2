package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$10 extends AbstractAction {
  private final Grid grid;

  Grid$10(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to upKeyPressed with true; Grid$9 sends false instead.
    this.grid.upKeyPressed(true);
  }
}
