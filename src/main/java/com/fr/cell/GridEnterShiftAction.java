package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the shift plus enter-key move call to the grid it was built with.
 */
class GridEnterShiftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridEnterShiftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to enterActionMoveDirectoin with true; GridEnterAction sends false instead.
    this.grid.enterActionMoveDirectoin(true);
  }
}
