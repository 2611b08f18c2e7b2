package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$11 extends AbstractAction {
  private final Grid grid;

  Grid$11(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to downKeyPressed with false; Grid$12 sends true instead.
    this.grid.downKeyPressed(false);
  }
}
