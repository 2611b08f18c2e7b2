package com.fr.cell;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that passes the tab-key move call to the grid it was built with.
 */
class GridTabAction extends AbstractAction {
  private final Grid grid;

  /**
   * The grid is fixed here; each instance serves only that one grid.
   */
  GridTabAction(Grid grid) {
    this.grid = grid;
  }

  public void actionPerformed(ActionEvent evt) {
    // Forwards to tabActionMoveDirectoin with false; GridTabShiftAction sends true instead.
    this.grid.tabActionMoveDirectoin(false);
  }
}
