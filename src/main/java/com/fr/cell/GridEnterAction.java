package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the enter-key move call to the grid it was built with.
 */
class GridEnterAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridEnterAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to enterActionMoveDirectoin with false; GridEnterShiftAction sends true instead.
    this.grid.enterActionMoveDirectoin(false);
  }
}
