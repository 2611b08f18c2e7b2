package com.fr.data.impl;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.AbstractTableData;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a log TableData defined by user, and please note that
 * each Database folder should only contain log files as data source files of
 * this LogTableData.
 */
public class LogTableData extends AbstractTableData implements
		XMLable {
	private List columnNameList;
	private List rowColumnList;
	private String delimiter = null;
	private String parentDir = null;
	private String fileRule = null;
	private String regularRules = null;
	int skipLineNum = 1;

	// rows currently held in rowColumnList: [startRow, endRow).
	int startRow = 0;
	int maxRowSize = 20000;// default row size: 20,000.
	int endRow = startRow + maxRowSize;
	int rowNum;

	private int[] rowNumArray; // record row number sum of the left file.

	private List fileNameList; // file name lists

	private boolean isInitialed = false; // whether the log file is loaded or
											// not

	private boolean isColumnNameLoaded = false; // whether the columnName is
												// loaded or not

	/**
	 * Constructor.
	 */
	public LogTableData() {
		this.delimiter = "\t";
		this.columnNameList = new ArrayList();
		this.rowColumnList = new ArrayList();
		this.fileNameList = new ArrayList();
	}

	public String getParentDir() {
		return this.parentDir;
	}

	public String getFileRule() {
		return this.fileRule;
	}

	/**
	 * Sets the directory that contains a set of the files
	 * 
	 * @param parentDir
	 *            parent directory of a set of files(log files)
	 */
	public void setParentDir(String parentDir) {
		this.parentDir = parentDir;
	}

	public void setInitialed(boolean isLoad) {
		this.isInitialed = isLoad;
	}

	public void setColumnNameLoaded(boolean isLoad) {
		this.isColumnNameLoaded = isLoad;
	}

	/**
	 * Sets the rule of choosing certain files contained in the above directory,
	 * for example "a*.txt" means that the starting file name is "a", and suffix
	 * is ".txt", and "?" in the rule represents one character. here you can
	 * also use parameter to represents one string, "[?paraName?]" means that
	 * you can replace the whole string with parameter value, below is an
	 * example: "[?extern?]apache_?.txt" assume that parameter extern is "/log/",
	 * it represents all files which is located in direction "/log", starting
	 * with "apache_" and ending with ".txt".
	 * 
	 * @param fileRule
	 *            Rule of choosing files
	 */
	public void setFileRule(String fileRule) {
		this.fileRule = fileRule;
		List dynamicParameterList = new ArrayList();
		String fileRuleText = this.getFileRule();
		// Scans each "[?name|default?]" placeholder once, e.g. "[?extern|/log/?]a*.txt" yields
		// parameter "extern" with value "/log/"; an unclosed "[?" ends the scan.
		for (int i = 0; true;) {
			i = fileRuleText.indexOf("[?", i);
			if (i < 0)
				break;
			int j = fileRuleText.indexOf("?]", i + 2);
			if (j <= i)
				break;

			String newParamNameValue = fileRuleText.substring(i + 2, j);
			if (newParamNameValue != null && newParamNameValue.length() > 0) {
				String newParamName = newParamNameValue;
				String newParamValue = null;
				String[] splittedNameValues = Utils.splitString(
						newParamNameValue, "|");

				if (splittedNameValues.length > 0) {
					newParamName = splittedNameValues[0];
				}
				if (splittedNameValues.length > 1) {
					newParamValue = splittedNameValues[1];
				}

				// Only the first occurrence of a name becomes a parameter; later duplicates with
				// other defaults are ignored.
				boolean isContainParamName = false;
				for (int paramIndex = 0; paramIndex < dynamicParameterList
						.size(); paramIndex++) {
					if (ComparatorUtils.equals(newParamName,
							((Parameter) dynamicParameterList.get(paramIndex))
									.getName())) {
						isContainParamName = true;
						break;
					}
				}

				if (!isContainParamName) {
					dynamicParameterList
							.add(new Parameter(newParamName, newParamValue));
				}
				i = j + 2;
			} else {
				i = j + 2;
			}
		}

		// A placeholder without its own default takes the value of an existing parameter of the
		// same name, so values survive a rule change.
		Parameter[] parameters = this.getParameters();
		if (parameters != null) {
			for (int index = 0; index < dynamicParameterList.size(); index++) {
				Parameter dParameter = (Parameter) dynamicParameterList
						.get(index);
				if (dParameter.getValue() == null) {
					for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {

						Parameter parameter = parameters[paramIndex];
						if (ComparatorUtils.equals(dParameter.getName(),
								parameter.getName())) {
							dParameter.setValue(parameter.getValue());
						}

					}
				}

			}
		}

		// The parameter array is replaced wholesale; parameters not named in the rule are dropped,
		// and no placeholders means null.
		if (dynamicParameterList.size() > 0) {
			Parameter newParameters[] = new Parameter[dynamicParameterList
					.size()];
			dynamicParameterList.toArray(newParameters);
			this.parameters = newParameters;
		} else {
			this.parameters = null;
		}

		this.setInitialed(false);
		this.setColumnNameLoaded(false);
	}

	/**
	 * Substitutes parameter values into the rule. A placeholder whose name matches no parameter is
	 * removed, and an unclosed "[?" is copied through as is.
	 */
	private String getNewFileRule() {
		Parameter[] parameters = this.getParameters();
		if (parameters == null || parameters.length <= 0)
			return fileRule;
		StringBuffer newQueryBuf = new StringBuffer();
		for (int i = 0;;) {
			int lastIndex = i;
			i = fileRule.indexOf("[?", i);
			if (i < 0) {
				newQueryBuf.append(fileRule.substring(lastIndex));
				break;
			}

			newQueryBuf.append(fileRule.substring(lastIndex, i));
			int j = fileRule.indexOf("?]", i + 2);
			if (j <= i) {
				newQueryBuf.append(fileRule.substring(i));
				break;
			}

			String newParamNameValue = fileRule.substring(i + 2, j);
			if (newParamNameValue != null && newParamNameValue.length() > 0) {
				String paramName = newParamNameValue;
				String[] splittedNameValues = Utils.splitString(
						newParamNameValue, "|");

				if (splittedNameValues.length > 0) {
					paramName = splittedNameValues[0];
				}

				for (int paramIndex = 0; paramIndex < parameters.length; paramIndex++) {
					if (ComparatorUtils.equals(paramName,
							parameters[paramIndex].getName())) {
						newQueryBuf.append(parameters[paramIndex].getValue());
						break;
					}
				}
				i = j + 2;
			} else {
				i = j + 2;
			}
		}
		return newQueryBuf.toString();
	}

	/**
	 * Collects the files in parentDir that match the file rule, counts their
	 * rows (skipping the header line of each file) and loads the first block
	 * of rows.
	 */
	private void initial() {

		if (isInitialed) {
			return;
		}

		// The regex is rebuilt from the current parameter values before the directory is listed.
		this.genRegularRule();

		// first initial filename list
		File fileDir = new File(parentDir);

		// A missing directory leaves the object uninitialised, so every later call retries the
		// scan.
		if (!fileDir.isDirectory())
			return;

		fileNameList.clear();
		File[] allFiles = fileDir.listFiles();

		int fileCount = allFiles.length;
		for (int i = 0; i < fileCount; i++) {
			if (!allFiles[i].isDirectory()) {
				String fileName = allFiles[i].getName();
				if (isLegal(regularRules, fileName)) {
					fileNameList.add(allFiles[i]);
				}
			}
		}

		// record the sum row number of left files
		rowNumArray = new int[fileNameList.size() + 1];
		rowNumArray[0] = 0;

		rowNum = 0;

		// determine the row number of each file and all files
		for (int i = 0; i < fileNameList.size(); i++) {
			try {
				FileReader tmpFileReader = new FileReader((File) fileNameList
						.get(i));
				BufferedReader tmpBufferedReader = new BufferedReader(
						tmpFileReader);
				// The first skipLineNum lines of each file are headers and are not counted as
				// rows.
				for (int j = 0; j < skipLineNum; j++)
					tmpBufferedReader.readLine();
				while ((tmpBufferedReader.readLine()) != null) {
					rowNum++;
				}

				rowNumArray[i + 1] = rowNum;

				tmpFileReader.close();
				tmpBufferedReader.close();
			} catch (Exception ex) {

				throw new RuntimeException(ex.getMessage(), ex);
			}
		}
		// Loads the first block before the flag is set, so the block is ready as soon as
		// isInitialed is true.
		this.reLoad(0);
		isInitialed = true;
	}

	/**
	 * Reload the specific value for every rowColumnList..
	 * 
	 * @param rowIndex
	 *            value fo row
	 */
	private void reLoad(int rowIndex) {

		this.rowColumnList.clear();
		if (fileNameList.isEmpty()) {
			return;
		}
		File file = (File) fileNameList.get(0);
		// Row 0 always comes from the first file, capped at that file's row count, e.g. 20,000 or
		// rowNumArray[1] if smaller.
		if (rowIndex == 0) {
			try {
				FileReader tmpFileReader = new FileReader(file);
				BufferedReader tmpBufferedReader = new BufferedReader(
						tmpFileReader);
				startRow = 0;
				endRow = maxRowSize;
				endRow = endRow < rowNumArray[1] ? endRow : rowNumArray[1];
				for (int i = 0; i < skipLineNum; i++)
					tmpBufferedReader.readLine();
				for (int j = 0; j < endRow; j++) {
					String line = tmpBufferedReader.readLine();
					String[] items = Utils.splitString(line, delimiter);
					List rowDataList = new ArrayList();
					for (int k = 0; k < items.length; k++) {
						rowDataList.add(items[k]);
					}
					rowColumnList.add(rowDataList);
				}
				tmpFileReader.close();
				tmpBufferedReader.close();
			} catch (Exception ex) {
				return;
			}
			return;
		}

		// Finds the file whose cumulative range holds rowIndex; index is one past that file's
		// position in rowNumArray.
		int index = 1;
		for (int i = 0; i < rowNumArray.length - 1; i++) {
			if (rowIndex >= rowNumArray[i] && rowIndex < rowNumArray[i + 1]) {
				file = (File) fileNameList.get(i);
				index = i + 1;
				break;
			}
		}
		startRow = rowIndex;
		// Rows of earlier files are subtracted, e.g. rowIndex 7 with rowNumArray {0, 5, 8} reads
		// the third data line of the second file.
		int omitRow = rowIndex - rowNumArray[index - 1];

		endRow = ((startRow + maxRowSize < rowNumArray[index]) ? startRow
				+ maxRowSize : rowNumArray[index]);

		try {
			FileReader tmpFileReader = new FileReader(file);
			BufferedReader tmpBufferedReader = new BufferedReader(tmpFileReader);
			for (int i = 0; i < skipLineNum; i++)
				tmpBufferedReader.readLine();
			for (int i = 0; i < omitRow; i++)
				tmpBufferedReader.readLine();
			for (int j = startRow; j < endRow; j++) {
				String line = tmpBufferedReader.readLine();
				String[] items = Utils.splitString(line, delimiter);
				List rowDataList = new ArrayList();
				for (int k = 0; k < items.length; k++) {
					rowDataList.add(items[k]);
				}
				rowColumnList.add(rowDataList);
			}
			tmpFileReader.close();
			tmpBufferedReader.close();
		} catch (Exception ex) {

		}

	}

	/**
	 * Set file delimiter
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * Returns the column count of TableData.
	 */
	public int getColumnCount() {
		this.loadColumnName();
		return columnNameList.size();
	}

	/**
	 * Return the column name of column whose index is columnIndex.
	 */
	public String getColumnName(int columnIndex) {
		this.loadColumnName();
		return (columnIndex < this.columnNameList.size()) ? this.columnNameList
				.get(columnIndex).toString() : null;
	}

	/**
	 * Returns the row count of TableData.
	 */
	public int getRowCount() {
		this.initial();
		return rowNum;
	}

	/**
	 * Return the specific value
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		this.initial(); // initial the log file data.

		// A row outside the held block triggers a reload that starts at that row.
		if (rowIndex < startRow || rowIndex >= endRow) {
			reLoad(rowIndex);
		}

		List rowDataList = (List) rowColumnList.get(rowIndex - startRow);

		return columnIndex < rowDataList.size() ? rowDataList.get(columnIndex)
				: null;
	}

	/**
	 * Whether has row with index rowIndex.
	 */
	public boolean hasRow(int rowIndex) {
		return rowIndex >= 0 && rowIndex < this.getRowCount();
	}

	/**
	 * Whether the file meets the rule
	 */
	public boolean isLegal(String regularRule, String fileName) {
		// find() matches anywhere in the name, so the rule does not have to cover the whole file
		// name.
		Pattern pattern = Pattern.compile(regularRule);
		Matcher matcher = pattern.matcher(fileName);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads this object from Xml.
	 */
	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpTagName = tmpElem.getTagName();
				if (tmpTagName.equals("LogTableDataAttr")) {
					String tmpVal;
					if ((tmpVal = BaseUtils
							.getAttrValue(tmpElem, "parentDir")) != null)
						this.setParentDir(tmpVal);
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "fileRule")) != null)
						this.setFileRule(tmpVal);
					if ((tmpVal = BaseUtils
							.getAttrValue(tmpElem, "delimiter")) != null) {
						// "TTT" stands for a tab delimiter in XML, the counterpart of writeXML.
						if ("TTT".equals(tmpVal)) {
							this.setDelimiter("\t");
						} else {
							this.setDelimiter(tmpVal);
						}
					}
				}
			}
		}
	}

	/**
	 * Writes this object as Xml.
	 */
	public void writeXML(PrintWriter writer) {
		String xmlDelim = this.delimiter;
		if ("\t".equals(xmlDelim)) {
			xmlDelim = "TTT";
		}
		writer.println("<LogTableDataAttr parentDir=\"" + parentDir
				+ "\" fileRule=\"" + fileRule + "\" delimiter=\"" + xmlDelim
				+ "\" />");
	}

	/**
	 * Column names come from the trimmed first line of the first matching file in listing order;
	 * the other files are assumed to share that header.
	 */
	private void loadColumnName() {
		if (isColumnNameLoaded) {
			return;
		}
		this.genRegularRule();
		this.columnNameList.clear();
		File fileDir = new File(parentDir);

		if (!fileDir.isDirectory())
			return;
		File[] allFiles = fileDir.listFiles();
		int fileCount = allFiles.length;
		for (int i = 0; i < fileCount; i++) {
			if (!allFiles[i].isDirectory()) {

				boolean mark;
				String fileName = allFiles[i].getName();
				mark = isLegal(regularRules, fileName);

				try {
					if (mark == true) {
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(new FileInputStream(
										allFiles[i])));
						String lineText = bufferedReader.readLine();
						if (lineText != null) {
							lineText = lineText.trim();
							String[] items = Utils.splitString(lineText,
									this.delimiter);
							for (int j = 0; j < items.length; j++) {
								this.columnNameList.add(items[j]);
							}
						}
						bufferedReader.close();
						this.isColumnNameLoaded = true;
						break;
					}
				} catch (Exception ex) {
					throw new RuntimeException(ex.getMessage(), ex);
				}
			}
		}

	}

	/**
	 * Translates the wildcard rule to a regex: "*" becomes \w* and a run of n "?" becomes \w{n},
	 * e.g. "a??.txt" becomes "a\w{2}.txt". Other characters, including ".", are left as regex
	 * syntax.
	 */
	private void genRegularRule() {
		// analyze the fileRule, translate fileRule into regular regulation.
		String rule = this.getNewFileRule();
		StringBuffer regularRule = new StringBuffer(rule);
		for (int i = 0; i < regularRule.length();) {
			if (regularRule.charAt(i) == '*') {
				regularRule.replace(i, i + 1, "\\w*");
				i += "\\w*".length();
				continue;
			}
			if (regularRule.charAt(i) == '?') {
				// replace "?" with "\w{i}" where i is the number of continuous
				// characters "?"
				int j = i + 1;
				int count = 1;

				while (j < regularRule.length()
						&& regularRule.charAt(j) == '?') {
					count++;
					j++;
				}
				String replace = "\\w{" + String.valueOf(count) + "}";
				regularRule.replace(i, j, replace);

				i += replace.length();
				continue;
			}
			i++;
		}
		regularRules = new String(regularRule);
	}
}
