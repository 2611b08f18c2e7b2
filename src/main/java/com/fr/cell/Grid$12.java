package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$12 extends AbstractAction {
  private final Grid grid;

  Grid$12(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to downKeyPressed with true; Grid$11 sends false instead.
    this.grid.downKeyPressed(true);
  }
}
