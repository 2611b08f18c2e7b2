package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the shift plus left-key call to the grid it was built with.
 */
class GridLeftShiftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridLeftShiftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to leftKeyPressed with true; GridLeftAction sends false instead.
    this.grid.leftKeyPressed(true);
  }
}
