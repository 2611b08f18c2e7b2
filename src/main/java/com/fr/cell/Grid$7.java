package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class Grid$7 extends AbstractAction {
  private final Grid grid;

  Grid$7(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to rightKeyPressed with false; Grid$8 sends true instead.
    this.grid.rightKeyPressed(false);
  }
}
