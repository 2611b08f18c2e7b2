package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the shift plus down-key call to the grid it was built with.
 */
class GridDownShiftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridDownShiftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to downKeyPressed with true; GridDownAction sends false instead.
    this.grid.downKeyPressed(true);
  }
}
