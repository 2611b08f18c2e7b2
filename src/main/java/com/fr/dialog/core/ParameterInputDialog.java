/*
 * Builds and shows a modal dialog with one text field per distinct parameter name, then writes the
 * typed text back into the parameters when asked. The static entry point picks the Frame or Dialog
 * constructor, and both funnel into initComponents, which sorts the array, builds the label and
 * field rows, and records each field in nameHash under its parameter name. Because the dialog is
 * modal and shown at the end of initComponents, construction returns only after it is closed;
 * update then reads nameHash to store the values.
 */
package com.fr.dialog.core;

import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.cell.core.GUICoreUtils;
import com.fr.cell.core.layout.LayoutFactory;
import com.fr.dialog.BaseDialog;
import com.fr.report.parameter.Parameter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 弹出框, 输入参数值.
 * 
 */
public class ParameterInputDialog extends BaseDialog {
	private Parameter[] parameters;

	private Hashtable nameHash = new Hashtable();

	/**
	 * 外部入口, 根据是Dialog还是Frame选择不同的构造方法, 对话框为modal
	 * 
	 * @param window
	 *            显示的容器
	 * @param parameters
	 *            参数列表
	 * 
	 * @return 参数输入对话框
	 */
	public static ParameterInputDialog showWindow(Window window,
			Parameter[] parameters) {
		// Any owner that is not a Frame is cast to Dialog.
		if (window instanceof Frame) {
			return new ParameterInputDialog((Frame) window, parameters);
		}
		return new ParameterInputDialog((Dialog) window, parameters);
	}

	private ParameterInputDialog(Frame parent, Parameter[] parameters) {
		super(parent);
		initComponents(parameters);
	}

	private ParameterInputDialog(Dialog parent, Parameter[] parameters) {
		super(parent);
		initComponents(parameters);
	}

	protected void initComponents(Parameter[] parameters) {
		// The field keeps the caller's array itself, so the sort below reorders the caller's
		// parameters as well.
		this.parameters = parameters;
		super.initComponents();

		JPanel defaultPane = (JPanel) getContentPane();

		JPanel contentPane = new JPanel();
		defaultPane.add(contentPane, BorderLayout.CENTER);
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.setBorder(BorderFactory.createTitledBorder(Inter
				.getLocText("Parameters")
				+ ":"));

		FlowTableLayoutHelper flowTableLayoutHelper = new FlowTableLayoutHelper();
		if (this.parameters != null && this.parameters.length > 0) {
			//按名称排序, 便于跳过重名参数
			Arrays.sort(this.parameters, new Comparator() {
				public int compare(Object o1, Object o2) {
					Parameter parameter1 = (Parameter)o1;
					Parameter parameter2 = (Parameter)o2;
					return ComparatorUtils.compare(parameter1.getName(), parameter2.getName());
				}
			});
			// After sorting, same-named parameters sit next to each other, so comparing with the
			// previous entry keeps only the first of each name; update later gives every
			// same-named parameter that one field's text.
			for (int i = 0; i < parameters.length; i++) {
				Parameter parameter = parameters[i];
				if (i > 0
					&& ComparatorUtils.equals(parameter.getName(), parameters[i-1].getName())) {
					continue;
				}
				JTextField textF = new JTextField();
				// A null value shows as an empty field.
				textF.setText(parameter.getValue() == null ? "" : parameter.getValue() + "");

				JPanel editPane = new JPanel();
				editPane.setLayout(LayoutFactory.createBorderLayout());
				editPane.add(textF, BorderLayout.CENTER);
				// Only the width is fixed at 180; the height stays the preferred one from the
				// layout.
				editPane
						.setPreferredSize(new Dimension(180, editPane
								.getPreferredSize().height));
				String parameterDisplayName = parameter.getName();
				// A display name that is empty or only spaces falls back to the plain name.
				if (parameter.getDisplayName() != null && parameter.getDisplayName().trim().length() > 0) {
					parameterDisplayName = parameter.getDisplayName();
				}
				contentPane.add(flowTableLayoutHelper.createLabelFlowPane(
						parameterDisplayName + ":", editPane));
				nameHash.put(parameter.getName(), textF);
			}
		}
		// Runs after every row exists so all labels can be widened to the widest one.
		flowTableLayoutHelper.adjustLabelWidth();
		defaultPane.add(createControlButtonPane(), BorderLayout.SOUTH);

		setModal(true);
		setTitle(Inter.getLocText("Parameters"));
		pack();
		GUICoreUtils.setWindowCenter(getOwner(), this);
		// With modal set, this call blocks until the dialog is hidden.
		setVisible(true);
	}

	/**
	 * 将输入的值写回参数
	 */
	public void update() {
		for (int i = 0; i < parameters.length; i++) {
			Parameter parameter = parameters[i];
			if (parameter == null) {
				continue;
			}
			JTextField textField = (JTextField) nameHash.get(parameter.getName());
			// Parameters whose name has no field in nameHash are left unchanged.
			if (textField != null
					&& !(parameter.getValue() == null && textField.getText().length() == 0)) {
				// The typed text is converted back with the parameter's own revertReality before
				// it is stored; a null value left empty stays null.
				parameter.setValue(parameter.revertReality(textField.getText()));
			}
		}
	}

	/**
	 * 简单全局对齐
	 */
	private static class FlowTableLayoutHelper {
		/**
		 * Holds every label made by createLabelFlowPane, in order, for adjustLabelWidth to resize.
		 */
		private List labelList = new ArrayList();

		public FlowTableLayoutHelper() {
		}

		public JPanel createLabelFlowPane(String text, JComponent comp) {
			JPanel centerPane = new JPanel();
			centerPane.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
			JLabel textLabel = new JLabel(text);
			centerPane.add(textLabel);
			textLabel.setHorizontalAlignment(JLabel.LEFT);
			labelList.add(textLabel);

			centerPane.add(comp);

			return centerPane;
		}

		/**
		 * Two passes: find the widest preferred label width, then give each label that width with
		 * its own height, e.g. labels 40 and 70 pixels wide both become 70.
		 */
		public void adjustLabelWidth() {
			int maxWidth = 0;
			for (int i = 0; i < labelList.size(); i++) {
				maxWidth = Math.max(maxWidth,
						((JLabel) labelList.get(i)).getPreferredSize().width);
			}
			for (int i = 0; i < labelList.size(); i++) {
				JLabel label = (JLabel) labelList.get(i);
				Dimension labelDim = new Dimension(maxWidth, label
						.getPreferredSize().height);
				label.setPreferredSize(labelDim);
				label.setSize(labelDim);
				label.setMinimumSize(labelDim);
			}
		}
	}
}
