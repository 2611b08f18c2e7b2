package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$8 extends AbstractAction {
  private final Grid grid;

  Grid$8(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to rightKeyPressed with true; Grid$7 sends false instead.
    this.grid.rightKeyPressed(true);
  }
}
