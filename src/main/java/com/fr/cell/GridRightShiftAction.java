package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the shift plus right-key call to the grid it was built with.
 */
class GridRightShiftAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridRightShiftAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to rightKeyPressed with true; GridRightAction sends false instead.
    this.grid.rightKeyPressed(true);
  }
}
