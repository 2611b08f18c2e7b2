package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$9 extends AbstractAction {
  private final Grid grid;

  Grid$9(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to upKeyPressed with false; Grid$10 sends true instead.
    this.grid.upKeyPressed(false);
  }
}
