/*
 * Drives real Swing windows. The frame made in setUp holds either a PreviewPane or a JWorkBook,
 * and actions run on the event thread through invokeAndWait, while calls that open a modal dialog
 * are queued with invokeLater. Dialogs are found by polling Window.getWindows, filled in on the
 * event thread, and dismissed by close, which presses OK and waits for the opener to go on.
 * Buttons are found by their localized text, and components by a recursive search of the container
 * tree. Tests are skipped without a display, and each one swaps in a temporary LocalEnv that
 * tearDown restores after disposing the frame.
 */
package com.fr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Style;
import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.cell.JWorkBook;
import com.fr.cell.core.GridUtils;
import com.fr.dialog.PageSetupDialog;
import com.fr.dialog.StyleDialog;
import com.fr.dialog.core.ParameterInputDialog;
import com.fr.report.CellElement;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;

/**
 * The print preview, its page setup, the parameter dialog and the style dialog in windows, their
 * buttons pressed as a user would (doClick on the event thread).
 */
public class PreviewTest {
	private Env oldEnv;
	private JFrame frame;

	@Before
	public void setUp() throws Exception {
		// Assume skips every test, rather than failing it, when no display is available; building
		// the JFrame would throw HeadlessException.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		oldEnv = FRContext.getCurrentEnv();
		File dir = new File(System.getProperty("java.io.tmpdir"), "preview_test_env");
		dir.mkdirs();
		FRContext.setCurrentEnv(new LocalEnv(dir.getPath()));
		onEdt(new Runnable() {
			public void run() {
				frame = new JFrame("PreviewTest");
				frame.setSize(800, 600);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		// frame is null if setUp stopped before creating it.
		if (frame != null) {
			onEdt(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
		FRContext.setCurrentEnv(oldEnv);
	}

	@Test
	public void previewAsksParametersPagesAndAppliesPageSetup() throws Exception {
		// A1 shows the parameter; 150 rows need several A4 pages
		final WorkSheet sheet = new WorkSheet();
		// A1 shows $title; the parameter's default is "none" until the dialog supplies a value.
		sheet.addCellElement(new CellElement(0, 0, new Formula("=$title")));
		for (int row = 1; row < 150; row++) {
			sheet.setCellValue(0, row, "row " + row);
		}
		ReportParameterAttr parameterAttr = new ReportParameterAttr();
		parameterAttr.addParameter(new Parameter("title", "none"));
		sheet.setReportParameterAttr(parameterAttr);
		final PreviewPane previewPane = new PreviewPane();
		onEdt(new Runnable() {
			public void run() {
				frame.getContentPane().add(previewPane);
				frame.setVisible(true);
			}
		});
		// the mouse over the pane before it shows a report is over no margin
		mouse(previewPane.innerPreviewPane, MouseEvent.MOUSE_MOVED, 10, 10);
		mouse(previewPane.innerPreviewPane, MouseEvent.MOUSE_PRESSED, 10, 10);
		// print opens the modal parameter dialog and blocks, so it is queued with invokeLater.
		// invokeAndWait would wait here forever.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				previewPane.print(sheet);
			}
		});

		// Polls until the dialog shows, then types the value on the event thread.
		final Window parameterDialog = window(ParameterInputDialog.class);
		onEdt(new Runnable() {
			public void run() {
				((JTextField) find(parameterDialog, JTextField.class).get(0)).setText("hello");
			}
		});
		close(parameterDialog);
		// Once OK has closed the dialog, the page shown carries the computed title.
		assertEquals("hello", ((Formula) shownPage(previewPane).toReport().getCellValue(0, 0)).getResult());

		click(button(previewPane, Inter.getLocText("PrintP-Next")));
		// Page numbers count from 1, so one Next leads to page 2.
		assertEquals(2, shownPage(previewPane).getCurrentPageNumber());
		// Pressing Next to the end leaves the last page shown, and its number is the A4 page
		// count.
		int a4Pages = lastPageNumber(previewPane);

		final AbstractButton pageSetup = button(previewPane, Inter.getLocText("PrintP-PageSetup"));
		// Page setup opens another modal dialog, so it is clicked through invokeLater, as with
		// print.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pageSetup.doClick();
			}
		});
		final Window pageSetupDialog = window(PageSetupDialog.class);
		// The first combo box in the page setup dialog is expected to be the paper size.
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) find(pageSetupDialog, JComboBox.class).get(0)).setSelectedItem(PaperSize.PAPERSIZE_A3);
			}
		});
		close(pageSetupDialog);
		assertEquals(PaperSize.PAPERSIZE_A3, sheet.getReportSettings().getPaperSize());
		// Changing the paper recomputes the pages and goes back to page 1, keeping the entered
		// parameter value.
		assertEquals(1, shownPage(previewPane).getCurrentPageNumber());
		assertEquals("hello", ((Formula) shownPage(previewPane).toReport().getCellValue(0, 0)).getResult());
		int a3Pages = lastPageNumber(previewPane);
		// A3 holds more rows per page, so there are fewer pages, yet 150 rows still need more than
		// one.
		assertTrue(a4Pages + " A4 pages, " + a3Pages + " A3 pages", a3Pages > 1 && a3Pages < a4Pages);

		// the left margin dragged 24 px (a quarter inch) to the right
		ReportPage page = shownPage(previewPane);
		// The page is centred when the pane is wider than the paper, and drawn from x 0 otherwise.
		// Adding the left margin gives the margin line: a 900 px pane and an 800 px paper give an
		// offset of 50.
		int x = (int) Math.max(0, (previewPane.innerPreviewPane.getWidth() - page.getPaperWidth()) / 2.0) + page.getMarginLeft();
		mouse(previewPane.innerPreviewPane, MouseEvent.MOUSE_PRESSED, x, 300);
		mouse(previewPane.innerPreviewPane, MouseEvent.MOUSE_DRAGGED, x + 24, 300);
		mouse(previewPane.innerPreviewPane, MouseEvent.MOUSE_RELEASED, x + 24, 300);
		// page was taken before the drag, so it still holds the old margin. The new left margin is
		// the old one plus 24 px, divided by 96 to give inches.
		assertEquals((page.getMarginLeft() + 24) / 96.0, sheet.getReportSettings().getMargin().getLeft(), 1e-9);
	}

	@Test
	public void styleDialogSetsFontAndAlignmentOfSelectedCells() throws Exception {
		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.setCellValue(1, 1, "text");
		book.addReport(sheet);
		final JWorkBook jwb = new JWorkBook(book);
		onEdt(new Runnable() {
			public void run() {
				frame.getContentPane().add(jwb);
				frame.setVisible(true);
				// B2 is selected so that the dialog's populate and update act on that cell.
				GridUtils.doSelectCell(jwb, 1, 1);
			}
		});
		// The dialog is shown modally inside the queued task. update runs only for return value 0,
		// so the asserted style shows that OK gave 0.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StyleDialog styleDialog = StyleDialog.showWindow(frame);
				styleDialog.populate(jwb);
				styleDialog.setVisible(true);
				if (styleDialog.getReturnValue() == 0) {
					styleDialog.update(jwb);
				}
			}
		});
		final Window styleDialog = window(StyleDialog.class);
		final JTabbedPane tabs = (JTabbedPane) find(styleDialog, JTabbedPane.class).get(0);
		onEdt(new Runnable() {
			public void run() {
				// The choices are made by position: the assertions expect tab 1's first combo at
				// index 1 to mean centre alignment, tab 2's second combo at index 1 to mean bold,
				// and its spinner to set size 16.
				tabs.setSelectedIndex(1);
				((JComboBox) find((Container) tabs.getComponentAt(1), JComboBox.class).get(0)).setSelectedIndex(1);
				tabs.setSelectedIndex(2);
				List fontBoxes = find((Container) tabs.getComponentAt(2), JComboBox.class);
				((JComboBox) fontBoxes.get(1)).setSelectedIndex(1);
				((JSpinner) find((Container) tabs.getComponentAt(2), JSpinner.class).get(0)).setValue(new Integer(16));
			}
		});
		close(styleDialog);
		Style style = book.getReport(0).getCellElement(1, 1).getStyle();
		assertEquals(SwingConstants.CENTER, style.getHorizontalAlignment());
		assertTrue(style.getFRFont().isBold());
		assertEquals(16, style.getFRFont().getSize());
		// The value stays as it was; only the style changes.
		assertEquals("text", book.getReport(0).getCellValue(1, 1));
	}

	private static ReportPage shownPage(PreviewPane previewPane) {
		// Element 0 of the pages the inner pane holds is taken as the page shown.
		return previewPane.innerPreviewPane.getReportPages()[0];
	}

	/** Next is pressed until it is disabled; the number of the page then shown. */
	private int lastPageNumber(PreviewPane previewPane) throws Exception {
		AbstractButton next = button(previewPane, Inter.getLocText("PrintP-Next"));
		// Capped at 50 clicks, so a Next button that never disables cannot hang the test.
		for (int i = 0; i < 50 && next.isEnabled(); i++) {
			click(next);
		}
		return shownPage(previewPane).getCurrentPageNumber();
	}

	/**
	 * Returns the first button, in depth-first order, whose text is exactly equal. When none
	 * matches it returns null, and click then fails on it.
	 */
	private static AbstractButton button(Component root, String text) {
		List buttons = find((Container) root, AbstractButton.class);
		for (int i = 0; i < buttons.size(); i++) {
			if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
				return (AbstractButton) buttons.get(i);
			}
		}
		return null;
	}

	/**
	 * Depth-first search of the whole tree, parents before their children. A matching container is
	 * still searched inside.
	 */
	private static List find(Container c, Class type) {
		List found = new ArrayList();
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				found.addAll(find((Container) children[i], type));
			}
		}
		return found;
	}

	private Window window(Class type) throws InterruptedException {
		// Up to 100 polls, 100 ms apart, about 10 seconds. Only a showing window of the class
		// counts, so disposed dialogs still listed by getWindows are passed over.
		for (int i = 0; i < 100; i++) {
			Window[] windows = Window.getWindows();
			for (int k = 0; k < windows.length; k++) {
				if (type.isInstance(windows[k]) && windows[k].isShowing()) {
					return windows[k];
				}
			}
			Thread.sleep(100);
		}
		// Reached only on timeout: assertNotNull on null fails with a message naming the class,
		// and the return after it is never reached.
		assertNotNull(type + " shown", null);
		return null;
	}

	/** OK pressed; back when the dialog has closed and the code that opened it has gone on. */
	private void close(Window dialog) throws Exception {
		click(button(dialog, Inter.getLocText("OK")));
		// Waits up to 200 × 50 ms = 10 seconds for the modal dialog to hide.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dialog.isShowing());
		// An empty task on the event thread runs after everything already queued, such as the code
		// following the dialog's setVisible, so its effects are in place on return.
		onEdt(new Runnable() {
			public void run() {
			}
		});
	}

	/** Dispatched on the event thread, so that what a listener throws fails the test. */
	private static void mouse(final Component c, final int id, final int x, final int y) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				// A synthetic event with no modifiers and a click count of 1, not a popup trigger.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
			}
		});
	}

	private static void click(final AbstractButton button) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * invokeAndWait blocks until the task has run and rethrows what it throws inside an
	 * InvocationTargetException. It must not be called from the event thread itself.
	 */
	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
