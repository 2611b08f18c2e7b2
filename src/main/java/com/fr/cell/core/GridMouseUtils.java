/*
 * Groups a private one-click selection routine taking pane, coordinates and modifier flags.
 */
package com.fr.cell.core;

import com.fr.cell.ReportPane;

public class GridMouseUtils {
	private void doOneClickSelection(
			ReportPane reportPane,
			int evtX,
			int evtY,
			boolean isShiftDown,
			boolean isCtrlDown
	) {
	}
}
