/*
 * Offers a drop-down of int line-style codes, drawing each entry as a sample line instead of text.
 * The constructor boxes the codes into the list model and installs a renderer that records each
 * cell's code and selection and paints them itself, while callers read and set the choice as plain
 * ints.
 */
package com.fr.dialog.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.GraphHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class LineComboBox extends JComboBox {

	/**
	 * Each code becomes one Integer entry in the given order, which is why the renderer and both
	 * accessors can cast every item to Integer.
	 */
	public LineComboBox(int[] lineStyleArray) {
		Integer[] lineStyleIntegerArray = new Integer[lineStyleArray.length];
		for (int i = 0; i < lineStyleArray.length; i++) {
			lineStyleIntegerArray[i] = new Integer(lineStyleArray[i]);
		}
		setModel(new DefaultComboBoxModel(lineStyleIntegerArray));
		setRenderer(new LineCellRenderer(this));
	}

	public int getSelectedLineStyle() {
		int style = ((Integer) getSelectedItem()).intValue();
		// A negative code is reported as 0, the code the renderer shows as "None".
		return style < 0 ? 0 : style;
	}

	public void setSelectedLineStyle(int style) {
		setSelectedItem(new Integer(style));
	}

    static class LineCellRenderer extends DefaultListCellRenderer {
        private int style;

        private boolean isSelected;

        private final LineComboBox owner;

        LineCellRenderer(LineComboBox owner) {
            this.owner = owner;
            this.style = 0;
            this.isSelected = false;
        }

        /**
         * Stores the cell's code and selection and returns this one shared component, so paint
         * draws from these two fields instead of the default label setup.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {

            this.style = ((Integer) value).intValue();
            this.isSelected = isSelected;

            return this;
        }

        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            Dimension d = getSize();
            g2d.setColor(Color.black);
            g2d.setFont(FRContext.getDefaultValues().getFRFont());
            FontMetrics fm = GraphHelper.getFontMetrics(FRContext
                    .getDefaultValues().getFRFont());
            if (style == 0) {
                // Code 0 draws the localized "None" text with its baseline centered: for a height
                // of 16, font height 12 and ascent 10 it lands at (16-12)/2+10 = 12.
                GraphHelper.drawString(g2d, Inter.getLocText("None"), 4, (d.height - fm.getHeight())
                        / 2 + fm.getAscent());
            } else {
                GraphHelper.drawLine(g2d, 4, d.height / 2, d.width - 8,
                        d.height / 2, style);
            }
            if (isSelected) {
                g2d.setColor(Color.blue);
                GraphHelper.drawRect(g2d, 0, 0, d.width - 1, d.height - 1);
            }
        }

        public Dimension getPreferredSize() {
            return new Dimension(60, 16);
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

    };

}
