package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the down-key call to the grid it was built with.
 */
class GridDownAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridDownAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to downKeyPressed with false; GridDownShiftAction sends true instead.
    this.grid.downKeyPressed(false);
  }
}
