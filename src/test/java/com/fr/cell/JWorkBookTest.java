/*
 * Drives a live JWorkBook in a JFrame with java.awt.Robot mouse and key events, then checks cell
 * values, selections, column widths and the sheet list in the WorkBook it returns. setUp installs
 * a default uncaught-exception handler that collects throwables into edtErrors, builds and shows
 * the frame on the EDT, and waits for it to settle. Each test asserts that edtErrors is empty at
 * its end, and tearDown disposes the frame and restores the earlier handler. Screen points come
 * from cell and tab, which compute pixels from the report's column widths, row heights and the tab
 * font. Every input helper ends in idle, so the assertion after it sees the result of the input.
 */
package com.fr.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;

/**
 * A new, empty JWorkBook in a window, driven by the mouse and the keyboard (java.awt.Robot) as a user drives
 * it; the edits are looked for in the workbook it hands back.
 */
public class JWorkBookTest {
	private Robot robot;
	private JFrame frame;
	private JWorkBook jwb;
	/**
	 * Throwables the default handler collected; each test prints this list in its final assertion
	 * so an exception on the EDT fails the test.
	 */
	private final List edtErrors = new ArrayList();
	/**
	 * Handler in place before setUp; tearDown restores it so later tests are not collected into
	 * this instance's list.
	 */
	private Thread.UncaughtExceptionHandler oldHandler;

	@Before
	public void setUp() throws Exception {
		// Skips, rather than fails, every test when there is no display, because Robot and JFrame
		// need one.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on the event thread while it handles robot input never reach the test
		// thread, so they are gathered here instead.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				edtErrors.add(e);
			}
		});
		robot = new Robot();
		// Robot pauses 10 ms after each event it generates.
		robot.setAutoDelay(10);
		// invokeAndWait returns only once the frame is built and made visible on the EDT.
		onEdt(new Runnable() {
			public void run() {
				jwb = new JWorkBook();
				// With auto recalculation on, a formula's result is ready as soon as it is
				// entered, which the first test reads.
				jwb.getWorkBook().setAutoRecalculate(true);
				frame = new JFrame("JWorkBookTest");
				frame.getContentPane().add(jwb);
				frame.setSize(800, 500);
				frame.setVisible(true);
			}
		});
		robot.waitForIdle();
		// Extra time for the window to appear before the first getLocationOnScreen.
		robot.delay(500);
	}

	@After
	public void tearDown() throws Exception {
		// frame is null if setUp stopped before building it, for example when the display
		// assumption skipped the test.
		if (frame != null) {
			onEdt(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
		Thread.setDefaultUncaughtExceptionHandler(oldHandler);
	}

	@Test
	public void editsCellsWithMouseAndKeys() throws Exception {
		// Column 1, row 1 is B2. Typing 123 and Enter stores it and moves down to B3, where =b2*2
		// gives 123 * 2 = 246.
		click(cell(1, 1), InputEvent.BUTTON1_MASK);
		type("123\n=b2*2\n");
		assertEquals(new Integer(123), value(0, 1, 1));
		Formula formula = (Formula) value(0, 1, 2);
		assertEquals("=b2*2", formula.getContent());
		assertEquals(246, ((Number) formula.getResult()).intValue());
		// After the second Enter the edit cell is column 1, row 3, one row below the formula.
		assertEquals(new Rectangle(1, 3, 1, 1), jwb.getGridSelection().getEditRectangle());

		// Dragging from cell (0,0) to (2,2) selects the 3 x 3 block whose corner is x 0, y 0.
		drag(cell(0, 0), cell(2, 2));
		assertEquals(new Rectangle(0, 0, 3, 3), jwb.getGridSelection().getFirstCellRectangle());

		// the right edge of column A in the column header, dragged 40 px to the right
		int width = ReportHelper.getColumnWidthList(jwb.getReport()).get(0);
		Point header = jwb.getGridColumn().getLocationOnScreen();
		header.translate(width, jwb.getGridColumn().getHeight() / 2);
		drag(header, new Point(header.x + 40, header.y));
		// The width is read back from the report, so the drag must have resized the report's
		// column, not only the header.
		assertEquals(width + 40, ReportHelper.getColumnWidthList(jwb.getReport()).get(0));

		click(cell(1, 1), InputEvent.BUTTON1_MASK);
		key(KeyEvent.VK_C, true);
		click(cell(3, 4), InputEvent.BUTTON1_MASK);
		key(KeyEvent.VK_V, true);
		assertEquals(new Integer(123), value(0, 3, 4));

		click(cell(4, 0), InputEvent.BUTTON1_MASK);
		type("abc\n");
		assertEquals("abc", value(0, 4, 0));
		// undo runs on the EDT, and invokeAndWait returns after it finishes, so the next
		// assertions see its effect. Only the last edit (abc) is reverted; the paste before it
		// stays.
		onEdt(new Runnable() {
			public void run() {
				jwb.undo();
			}
		});
		assertNull(value(0, 4, 0));
		assertEquals(new Integer(123), value(0, 3, 4));

		// two areas (Ctrl+click) cannot be copied: a message says so
		robot.keyPress(KeyEvent.VK_CONTROL);
		// Ctrl held during the click adds cell (2,2) to the current selection as a second area.
		click(cell(2, 2), InputEvent.BUTTON1_MASK);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		key(KeyEvent.VK_C, true);
		// Enter dismisses the message so the test cannot block on it.
		enter(dialog());
		assertTrue(edtErrors.toString(), edtErrors.isEmpty());
	}

	@Test
	public void sheetTabsAddRenameAndRemoveSheets() throws Exception {
		// "Insert" on the empty part of the tab strip appends a sheet and selects it
		popup(tab(3), 0);
		WorkBook book = jwb.getWorkBook();
		assertEquals(2, book.getReportCount());
		assertEquals(1, book.getSelectedIndex());
		String first = book.getSheetName(0);

		// a name that another sheet has is refused with a warning
		popup(tab(1), 2);
		JDialog input = dialog();
		key(KeyEvent.VK_A, true);
		type(first);
		enter(input);
		JDialog warning = dialog();
		assertEquals("Rename", warning.getTitle());
		enter(warning);
		assertEquals(first, book.getSheetName(0));
		assertTrue(!first.equals(book.getSheetName(1)));

		// a press and release one pixel apart leaves the order; a drag onto the next tab moves the sheet
		Point firstTab = tab(0);
		drag(firstTab, new Point(firstTab.x + 1, firstTab.y));
		assertEquals(first, book.getSheetName(0));
		drag(firstTab, tab(1));
		assertEquals(first, book.getSheetName(1));

		// removing the last sheet selects the one before, and the grid edits that one
		popup(tab(1), 1);
		enter(dialog());
		assertEquals(1, book.getReportCount());
		assertEquals(0, book.getSelectedIndex());
		// The click and the 7 land in sheet 0, showing the grid has switched to the remaining
		// sheet.
		click(cell(0, 0), InputEvent.BUTTON1_MASK);
		type("7\n");
		assertEquals(new Integer(7), value(0, 0, 0));
		assertTrue(edtErrors.toString(), edtErrors.isEmpty());
	}

	/**
	 * sheet is a workbook index, not the selected sheet. Returns null when the cell has no
	 * element, as after the undo.
	 */
	private Object value(int sheet, int column, int row) {
		CellElement cellElement = jwb.getWorkBook().getReport(sheet).getCellElement(column, row);
		return cellElement == null ? null : cellElement.getValue();
	}

	/**
	 * Centre of a cell on screen: the grid's screen origin, plus the offset getRangeValue gives
	 * for the columns (rows) from 0 up to this one, plus half the cell's own size. E.g. with
	 * columns of 80 px, column 2 lies 160 + 40 = 200 px right of the origin.
	 */
	private Point cell(int column, int row) {
		DynamicValueList widths = ReportHelper.getColumnWidthList(jwb.getReport());
		DynamicValueList heights = ReportHelper.getRowHeightList(jwb.getReport());
		Point p = jwb.getGrid().getLocationOnScreen();
		p.translate(widths.getRangeValue(0, column) + widths.get(column) / 2,
				heights.getRangeValue(0, row) + heights.get(row) / 2);
		return p;
	}

	/** The middle of the i-th tab of the sheet strip (past the last tab: its empty part). */
	private Point tab(int i) {
		// Starts one 'M' in, and for each earlier sheet adds its name width plus two 'M's. E.g.
		// with 'M' 10 px and a 50 px name, tab 1 is at 10 + 50 + 20 = 80. The loop stops at the
		// sheet count, and an index past it gets 40 px more, into the empty strip.
		FontMetrics fm = jwb.tabPane.getFontMetrics(jwb.tabPane.getFont());
		int x = fm.charWidth('M');
		for (int k = 0; k < i && k < jwb.getWorkBook().getReportCount(); k++) {
			x += fm.stringWidth(jwb.getWorkBook().getSheetName(k)) + 2 * fm.charWidth('M');
		}
		Point p = jwb.tabPane.getLocationOnScreen();
		p.translate(i < jwb.getWorkBook().getReportCount() ? x : x + 40, jwb.tabPane.getHeight() / 2);
		return p;
	}

	/**
	 * Right-clicks p, takes the JPopupMenu on the MenuSelectionManager's selected path (the last
	 * one, if there are several), and left-clicks its item-th child 10 px from its left edge.
	 */
	private void popup(Point p, int item) throws Exception {
		click(p, InputEvent.BUTTON3_MASK);
		JMenuItem menuItem = null;
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		for (int i = 0; i < path.length; i++) {
			if (path[i] instanceof JPopupMenu) {
				menuItem = (JMenuItem) ((JPopupMenu) path[i]).getComponent(item);
			}
		}
		Point ip = menuItem.getLocationOnScreen();
		click(new Point(ip.x + 10, ip.y + menuItem.getHeight() / 2), InputEvent.BUTTON1_MASK);
	}

	/**
	 * Polls all showing windows up to 50 times, 100 ms apart, for a JDialog holding a JOptionPane
	 * anywhere in its tree. Returns null if none appears, which enter turns into an assertion
	 * failure. The 300 ms delay gives the dialog time before keys are sent to it.
	 */
	private JDialog dialog() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Window[] windows = Window.getWindows();
			for (int k = 0; k < windows.length; k++) {
				if (windows[k] instanceof JDialog && windows[k].isShowing()
						&& find((Container) windows[k], JOptionPane.class)) {
					robot.delay(300);
					return (JDialog) windows[k];
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Enter closes the dialog; back when the code that opened it has gone on. */
	private void enter(JDialog dialog) throws Exception {
		assertNotNull(dialog);
		key(KeyEvent.VK_ENTER, false);
		// Waits at most 100 x 50 ms for the dialog to close.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		// The empty runnable returns only after the events already queued on the EDT have run,
		// including what the dialog's caller did once it closed.
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Depth-first search of the component tree for any instance of type.
	 */
	private static boolean find(Container c, Class type) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) || (children[i] instanceof Container && find((Container) children[i], type))) {
				return true;
			}
		}
		return false;
	}

	private void click(Point p, int button) {
		robot.mouseMove(p.x, p.y);
		robot.mousePress(button);
		robot.mouseRelease(button);
		idle();
	}

	/**
	 * Ten intermediate moves give the component a series of drag events rather than one jump. At i
	 * = 10 the integer arithmetic lands exactly on to.
	 */
	private void drag(Point from, Point to) {
		robot.mouseMove(from.x, from.y);
		robot.mousePress(InputEvent.BUTTON1_MASK);
		for (int i = 1; i <= 10; i++) {
			robot.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
		}
		robot.mouseRelease(InputEvent.BUTTON1_MASK);
		idle();
	}

	private void key(int code, boolean control) {
		if (control) {
			robot.keyPress(KeyEvent.VK_CONTROL);
		}
		robot.keyPress(code);
		robot.keyRelease(code);
		if (control) {
			robot.keyRelease(KeyEvent.VK_CONTROL);
		}
		idle();
	}

	/** Lower-case letters, digits, '=', '*' and new lines. */
	private void type(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			boolean shift = ch == '*';
			int code = ch == '\n' ? KeyEvent.VK_ENTER : ch == '*' ? KeyEvent.VK_8 : KeyEvent.getExtendedKeyCodeForChar(ch);
			if (shift) {
				robot.keyPress(KeyEvent.VK_SHIFT);
			}
			robot.keyPress(code);
			robot.keyRelease(code);
			if (shift) {
				robot.keyRelease(KeyEvent.VK_SHIFT);
			}
			idle();
		}
	}

	/**
	 * waitForIdle drains the event queue, and 100 ms more lets follow-up events and repaints
	 * finish before state is read.
	 */
	private void idle() {
		robot.waitForIdle();
		robot.delay(100);
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
