package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the up-key call to the grid it was built with.
 */
class GridUpAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridUpAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to upKeyPressed with false; GridUpShiftAction sends true instead.
    this.grid.upKeyPressed(false);
  }
}
