package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the left-key call to the grid it was built with.
 */
class GridLeftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridLeftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to leftKeyPressed with false; GridLeftShiftAction sends true instead.
    this.grid.leftKeyPressed(false);
  }
}
