package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the right-key call to the grid it was built with.
 */
class GridRightAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridRightAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to rightKeyPressed with false; GridRightShiftAction sends true instead.
    this.grid.rightKeyPressed(false);
  }
}
