package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the shift plus tab-key move call to the grid it was built with.
 */
class GridTabShiftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridTabShiftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to tabActionMoveDirectoin with true; GridTabAction sends false instead.
    this.grid.tabActionMoveDirectoin(true);
  }
}
