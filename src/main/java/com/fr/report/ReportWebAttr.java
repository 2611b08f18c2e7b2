package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ObjectXML;
import com.fr.report.core.ToolbarIconNameImage;
import com.fr.report.io.xml.ReportXMLUtils;

import java.awt.Color;
import java.awt.Image;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Encapsulates the attributes of the reportlet including email settings, printer settings and toolbar settings
 */
public class ReportWebAttr implements Cloneable, Serializable {

	private String title = null;

	private String mailHost = null;

	private String user = null;

	private String password = null;

	private String fromEmailAddress = null;

	private String[] printers;

	private String[] printerGroups;

	// 是否勾选了“指定样式”
	private boolean specifiedToolbar = false;

	// HTML显示时，是否显示报表工具栏
	private boolean showToolBar = true;

	/**
	 * Written and read as a plain integer attribute of ToolbarManager. No range check is applied
	 * here.
	 */
	private int toolbarPosition = 1;

	/**
	 * These defaults are resource paths and are also the lookup keys in getToolbarIconImage and
	 * the fallbacks in readIconObejct. Change all three places together.
	 */
	private Object firstIconObject = "/com/fr/web/images/first.png";

	private Object previousIconObject = "/com/fr/web/images/previous.png";

	private Object nextIconObject = "/com/fr/web/images/next.png";

	private Object lastIconObject = "/com/fr/web/images/last.png";

	private Object pageSetupIconObject = "/com/fr/web/images/pageSetup.png";

	private Object flashPrintIconObject = "/com/fr/web/images/flashPrint.png";

	private Object pdfPrintIconObject = "/com/fr/web/images/pdfPrint.png";

	private Object appletPrintIconObject = "/com/fr/web/images/appletPrint.png";

	private Object pdfIconObject = "/com/fr/web/images/pdf.png";

	private Object excelIconObject = "/com/fr/web/images/excel.png";

	private Object serverPrintIconObject = "/com/fr/web/images/serverPrint.png";

	private Object exportIconObject = "/com/fr/web/images/export.png";

	private Object emailIconObject = "/com/fr/web/images/email.png";

	private boolean isIconVisible = true;

	private boolean isTextVisible = true;

	private boolean showPageSetup = true;

	private boolean showPrintClientFlash = true;

	// PDFPrint
	private boolean showPrintClientPDF = false;

	private boolean showAppletPrint = false;

	private boolean showPDF = false;

	private boolean showExcel = false;

	private boolean showPrint = true;

	private boolean showExport = true;

	private boolean showEmail = true;

	/**
	 * writeXML compares against this same white instance to decide whether to write the background
	 * at all.
	 */
	private Background background = ColorBackground.getInstance(Color.white);

	private List jsImportList = new ArrayList();

	private List cssImportList = new ArrayList();

	// frozenColumnRow
	private ColumnRow frozenColumnRow = null;

	/**
	 * 
	 * 返回报表标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 
	 * 设置报表标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 
	 * 返回邮箱的主机名称
	 */
	public String getMailHost() {
		return mailHost;
	}

	/**
	 * 
	 * 设置邮箱的主机名称
	 */
	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	/**
	 * 
	 * 返回邮箱设置中的登录用户名
	 */
	public String getUser() {
		return user;
	}

	/**
	 * 
	 * 设置邮箱设置中的登录用户名
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 
	 * 返回邮箱设置中的登录密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 
	 * 设置邮箱设置中的登录密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 
	 * 返回邮箱设置中的发件地址
	 */
	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	/**
	 * 
	 * 设置邮箱设置中的发件地址
	 */
	public void setFromEmailAddress(String fromEmailAddress) {
		this.fromEmailAddress = fromEmailAddress;
	}

	/**
	 * 
	 * 返回设置的打印机列表
	 */
	public String[] getPrinters() {
		return printers;
	}

	/**
	 * 
	 * 设置打印机列表
	 */
	public void setPrinters(String[] printerList) {
		printers = printerList;
	}

	/**
	 * 
	 * 返回设置打印机组列表
	 */
	public String[] getPrinterGroups() {
		return printerGroups;
	}

	/**
	 * 
	 * 设置打印机组列表
	 */
	public void setPrinterGroups(String[] printerGroupList) {
		printerGroups = printerGroupList;
	}

	/**
	 * 
	 * 返回否勾选了“指定样式”
	 */
	public boolean isSpecifiedToolbar() {
		return specifiedToolbar;
	}

	/**
	 * 
	 * 设置是否勾选了“指定样式”
	 */
	public void setSpecifiedToolbar(boolean specifiedToolbar) {
		this.specifiedToolbar = specifiedToolbar;
	}

	/**
	 * 
	 * @return 工具栏的位置
	 */
	public int getToolbarPosition() {
		return toolbarPosition;
	}

	/**
	 * 
	 * 设置工具栏的位置
	 */
	public void setToolbarPosition(int toolbarPosition) {
		this.toolbarPosition = toolbarPosition;
	}

	/**
	 * 
	 * Returns the first icon object
	 */
	public Object getFirstIconObject() {
		return firstIconObject;
	}

	/**
	 * 
	 * Sets the first icon object
	 */
	public void setFirstIconObject(Object firstIconObject) {
		this.firstIconObject = firstIconObject;
	}

	/**
	 * 
	 * Returns the previous icon object
	 */
	public Object getPreviousIconObject() {
		return previousIconObject;
	}

	/**
	 * 
	 * Sets the previous icon object
	 */
	public void setPreviousIconObject(Object previousIconObject) {
		this.previousIconObject = previousIconObject;
	}

	/**
	 * 
	 * Returns the next icon object
	 */
	public Object getNextIconObject() {
		return nextIconObject;
	}

	/**
	 * 
	 * Sets the next icon object
	 */
	public void setNextIconObject(Object nextIconObject) {
		this.nextIconObject = nextIconObject;
	}

	/**
	 * 
	 * Returns the last icon object
	 */
	public Object getLastIconObject() {
		return lastIconObject;
	}

	/**
	 * 
	 * Sets the last icon object
	 */
	public void setLastIconObject(Object lastIconObject) {
		this.lastIconObject = lastIconObject;
	}

	/**
	 *  Returns the page setup icon object
	 */
	public Object getPageSetupIconObject() {
		return pageSetupIconObject;
	}

	/**
	 *  Sets page setup icon object
	 */
	public void setPageSetupIconObject(Object pageSetupIconObject) {
		this.pageSetupIconObject = pageSetupIconObject;
	}

	/**
	 * 
	 * Returns the Plug-in print icon object
	 */
	public Object getFlashPrintIconObject() {
		return flashPrintIconObject;
	}

	/**
	 * 
	 * Sets the Plug-in print icon object
	 */
	public void setFlashPrintIconObject(Object flashPrintIconObject) {
		this.flashPrintIconObject = flashPrintIconObject;
	}

	/**
	 * 
	 * Returns the PDF print icon object
	 */
	public Object getPdfPrintIconObject() {
		return pdfPrintIconObject;
	}

	/**
	 * 
	 * Sets the PDF print icon object
	 */
	public void setPdfPrintIconObject(Object pdfPrintIconObject) {
		this.pdfPrintIconObject = pdfPrintIconObject;
	}

	/**
	 * 
	 * Returns the Applet print icon object
	 */
	public Object getAppletPrintIconObject() {
		return appletPrintIconObject;
	}

	/**
	 * 
	 * Sets the Applet print icon object
	 */
	public void setAppletPrintIconObject(Object appletPrintIconObject) {
		this.appletPrintIconObject = appletPrintIconObject;
	}

	/**
	 * 
	 * Returns the PDF icon object
	 */
	public Object getPdfIconObject() {
		return pdfIconObject;
	}

	/**
	 * 
	 * Sets the PDF icon object
	 */
	public void setPdfIconObject(Object pdfIconObject) {
		this.pdfIconObject = pdfIconObject;
	}

	/**
	 *  Returns the Excel icon object
	 */
	public Object getExcelIconObject() {
		return excelIconObject;
	}

	/**
	 *  Sets the Excel icon object
	 */
	public void setExcelIconObject(Object excelIconObject) {
		this.excelIconObject = excelIconObject;
	}

	/**
	 *  Returns the Server print icon object
	 */
	public Object getServerPrintIconObject() {
		return serverPrintIconObject;
	}

	/**
	 *  Sets the Server print icon object
	 */
	public void setServerPrintIconObject(Object serverPrintIconObject) {
		this.serverPrintIconObject = serverPrintIconObject;
	}

	/**
	 *  Returns the Export icon object
	 */
	public Object getExportIconObject() {
		return exportIconObject;
	}

	/**
	 *  Sets the Export icon object
	 */
	public void setExportIconObject(Object exportIconObject) {
		this.exportIconObject = exportIconObject;
	}

	/**
	 *  Returns the E-mail icon object
	 */
	public Object getEmailIconObject() {
		return emailIconObject;
	}

	/**
	 *  Sets the E-mail icon object
	 */
	public void setEmailIconObject(Object emailIconObject) {
		this.emailIconObject = emailIconObject;
	}

	/**
	 *  If the icon is visible
	 */
	public boolean isIconVisible() {
		return isIconVisible;
	}

	/**
	 *  Sets the icon visible
	 */
	public void setIconVisible(boolean iconVisible) {
		isIconVisible = iconVisible;
	}

	/**
	 * 
	 * If the text is visible
	 */
	public boolean isTextVisible() {
		return isTextVisible;
	}

	/**
	 *   Sets the text visible
	 */
	public void setTextVisible(boolean textVisible) {
		isTextVisible = textVisible;
	}

	/**
	 *  Returns the page setup is visible or not
	 */
	public boolean isShowPageSetup() {
		return showPageSetup;
	}

	/**
	 * 
	 * Sets the page setup visible
	 */
	public void setShowPageSetup(boolean showPageSetup) {
		this.showPageSetup = showPageSetup;
	}

	/**
	 * 
	 * 图标是否指向客户端的“插件打印”
	 */
	public boolean isShowPrintClientFlash() {
		return showPrintClientFlash;
	}

	/**
	 * 
	 * 设置图标是否指向客户端的“插件打印”
	 */
	public void setShowPrintClientFlash(boolean showPrintClient) {
		this.showPrintClientFlash = showPrintClient;
	}

	/**
	 * 图标是否指向客户端的“PDF打印”
	 * 
	 */
	public boolean isShowPrintClientPDF() {
		return showPrintClientPDF;
	}

	/**
	 * 设置图标是否指向客户端的“PDF打印”
	 * 
	 */
	public void setShowPrintClientPDF(boolean showPrintClientPDF) {
		this.showPrintClientPDF = showPrintClientPDF;
	}

	/**
	 * 
	 * Returns the applet print is visible
	 */
	public boolean isShowAppletPrint() {
		return showAppletPrint;
	}

	/**
	 * 
	 * Sets the applet print icon visible
	 */
	public void setShowAppletPrint(boolean showAppletPrint) {
		this.showAppletPrint = showAppletPrint;
	}

	/**
	 * 
	 * Returns the status of PDF
	 */
	public boolean isShowPDF() {
		return showPDF;
	}

	/**
	 * 
	 * Sets the status of PDF
	 */
	public void setShowPDF(boolean showPDF) {
		this.showPDF = showPDF;
	}

	/**
	 * 
	 * Returns the status of Excel
	 */
	public boolean isShowExcel() {
		return showExcel;
	}

	/**
	 * 
	 * @param isShowExcel
	 *            The status of Excel
	 */
	public void setShowExcel(boolean isShowExcel) {
		this.showExcel = isShowExcel;
	}

	/**
	 * 
	 * @return If the print button shows
	 */
	public boolean isShowPrint() {
		return showPrint;
	}

	/**
	 * 
	 * @param showPrint
	 *            The print button
	 */
	public void setShowPrint(boolean showPrint) {
		this.showPrint = showPrint;
	}

	/**
	 * 
	 * @return Return the status of the export button shows or not
	 */
	public boolean isShowExport() {
		return showExport;
	}

	/**
	 * 
	 * @param showExport
	 *            The status of the export button
	 */
	public void setShowExport(boolean showExport) {
		this.showExport = showExport;
	}

	/**
	 * 
	 * @return If the e-mail button shows
	 */
	public boolean isShowEmail() {
		return showEmail;
	}

	/**
	 * 
	 * @param showEmail
	 *            Sets the status of the e-mail button visible or not
	 */
	public void setShowEmail(boolean showEmail) {
		this.showEmail = showEmail;
	}

	/**
	 * 
	 * @return Size of the JS imported
	 */
	public int getJSListSize() {
		return this.jsImportList.size();
	}

	/**
	 * 
	 * @return Size of CSS imported
	 */
	public int getCssListSize() {
		return this.cssImportList.size();
	}

	/**
	 * 
	 * 清空要导入扣JS列表
	 */
	public void clearJSImportList() {
		this.jsImportList.clear();
	}

	/**
	 * 
	 * 清空导入的css列表
	 */
	public void clearCCSImportList() {
		this.cssImportList.clear();
	}

	/**
	 * 
	 * @param index
	 *            The index of the JS import
	 * @return A JS import
	 */
	public String getJsImport(int index) {
		// The index must be within 0 to getJSListSize() - 1, otherwise the list throws
		// IndexOutOfBoundsException.
		return (String) jsImportList.get(index);
	}

	/**
	 * 
	 * @param index
	 *            The index of the CSS import
	 * @return A CSS import
	 */
	public String getCssImport(int index) {
		// The index must be within 0 to getCssListSize() - 1.
		return (String) cssImportList.get(index);
	}

	/**
	 * 
	 * @param importJS
	 *            Add a JS import
	 */
	public void addJsImport(String importJS) {
		jsImportList.add(importJS);
	}

	/**
	 * 
	 * @param importCSS
	 *            Add a CSS import
	 */
	public void addCssImport(String importCSS) {
		cssImportList.add(importCSS);
	}

	/**
	 * 
	 * Returns the coordinates of display freezing
	 */
	public ColumnRow getFrozenColumnRow() {
		return frozenColumnRow;
	}

	/**
	 * 
	 * Sets the coordinates of display freezing
	 */
	public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
		this.frozenColumnRow = frozenColumnRow;
	}

	/**
	 * 
	 * @param element
	 *            Read the Xml of the report
	 */
	public void readXML(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				String str = null;
				if (tagName.equals("Title")) {
					// An empty title, or the literal text "null", is ignored and the current title
					// is kept. writeXML emits CDATA only for a non-null title.
					if ((str = BaseUtils.getElementValue(ele)) != null && !str.equals("null")
							&& str.length() > 0) {
						this.setTitle(str);
					}
				} else if (tagName.equals("ServerPrinter")) {
					readPrinter(ele);
				} else if (tagName.equals("EmailManager")) {
					// Each mail attribute overwrites its field only when present. Missing
					// attributes leave the previous values untouched.
					if ((str = BaseUtils.getAttrValue(ele, "mailHost")) != null) {
						this.setMailHost(str);
					}
					if ((str = BaseUtils.getAttrValue(ele, "fromEmailAddress")) != null) {
						this.setFromEmailAddress(str);
					}
					if ((str = BaseUtils.getAttrValue(ele, "password")) != null) {
						// The password is stored in the file in the form produced by
						// ReportXMLUtils.passwordString. It is converted back with
						// unPasswordString, so both sides must change together.
						this.setPassword(ReportXMLUtils.unPasswordString(str));
					}
					if ((str = BaseUtils.getAttrValue(ele, "user")) != null) {
						this.setUser(str);
					}
				} else if (tagName.equals("ToolbarManager")) {
					readToolbar(ele);
				} else if (tagName.equals("Background")) {
					setBackground(BaseXMLUtils.readBackground(ele));
				} else if ("CSSImportList".equals(tagName)) {
					// CSS and JS imports are appended to the existing lists, not replacing them.
					// Reading into an already populated instance accumulates entries; call the
					// clear methods first if that is unwanted.
					readCSSImportList(ele);
				} else if ("JSImportList".equals(tagName)) {
					readJSImportList(ele);
				} else if ("FrozenColumnRow".equals(tagName)) {
					if ((str = BaseUtils.getAttrValue(ele, "frozenColumnRow")) != null) {
						// The attribute text is the toString() of the ColumnRow written by
						// writeXML, parsed back with ColumnRow.valueOf.
						this.frozenColumnRow = ColumnRow.valueOf(str);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param element
	 *            The CSS list need import
	 */
	private void readCSSImportList(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				if ("CSSImport".equals(tagName)) {
					String str = null;
					if ((str = BaseUtils.getElementValue(ele)) != null) {
						this.cssImportList.add(str);
					}
				}
			}
		}

	}

	/**
	 * 
	 * @param element
	 *            The list of JS files need import
	 */
	private void readJSImportList(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				if ("JSImport".equals(tagName)) {
					String str = null;
					if ((str = BaseUtils.getElementValue(ele)) != null) {
						this.jsImportList.add(str);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param element
	 *            The printer element.
	 */
	private void readPrinter(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				String str = null;
				if (tagName.equals("Printer")) {
					if ((str = BaseUtils.getElementValue(ele)) != null) {
						// Each Printer element rebuilds the array from the current printers plus
						// the new name. Existing entries are kept and duplicates are not removed.
						// Reading twice doubles the list.
						List printerList = new ArrayList();
						String[] printerArray = getPrinters();
						// A null array is treated as empty.
						for (int j = 0; printerArray != null && j < printerArray.length; j++) {
							printerList.add(printerArray[j]);
						}
						printerList.add(str);
						int count = printerList.size();
						String[] printers = new String[count];
						for (int j = 0; j < count; j++) {
							printers[j] = printerList.get(j).toString();
						}
						setPrinters(printers);
					}
				}
				if (tagName.equals("Group")) {
					if ((str = BaseUtils.getElementValue(ele)) != null) {
						// Groups follow the same rule as printers: append to the current array,
						// keep order, no duplicate check.
						List printerGroupList = new ArrayList();
						String[] printerGroupArray = getPrinterGroups();
						for (int j = 0; printerGroupArray != null && j < printerGroupArray.length; j++) {
							printerGroupList.add(printerGroupArray[j]);
						}
						printerGroupList.add(str);
						int count = printerGroupList.size();
						String[] printerGroups = new String[count];
						for (int j = 0; j < count; j++) {
							printerGroups[j] = printerGroupList.get(j).toString();
						}
						setPrinterGroups(printerGroups);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param element
	 *            The toolbar
	 */
	private void readToolbar(Element element) {
		String str = null;
		if ((str = BaseUtils.getAttrValue(element, "showToolbar")) != null) {
			// Boolean.valueOf yields true only for "true", ignoring case. Any other present value
			// sets the flag to false.
			setShowToolBar(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "specifiedToolbar")) != null) {
			setSpecifiedToolbar(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "toolbarPosition")) != null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric position, which
			// aborts the rest of readToolbar.
			setToolbarPosition(Integer.parseInt(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isIconVisible")) != null) {
			setIconVisible(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isTextVisible")) != null) {
			setTextVisible(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowPageSetup")) != null) {
			setShowPageSetup(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowFlashPrint")) != null) {
			setShowPrintClientFlash(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowPDFPrint")) != null) {
			setShowPrintClientPDF(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowAppletPrint")) != null) {
			setShowAppletPrint(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowPDF")) != null) {
			setShowPDF(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowExcel")) != null) {
			setShowExcel(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowPrint")) != null) {
			setShowPrint(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowExport")) != null) {
			setShowExport(Boolean.valueOf(str));
		}
		if ((str = BaseUtils.getAttrValue(element, "isShowEmail")) != null) {
			setShowEmail(Boolean.valueOf(str));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				// Each tag here must match the tag writeXML uses for that slot. The Excel icon has
				// no tag in this loop or in writeXML, so it is never saved or restored.
				if (tagName.equals("firstIconObject")) {
					setFirstIconObject(readIconObejct(ele, "/com/fr/web/images/first.png"));
				} else if (tagName.equals("previousIconObject")) {
					setPreviousIconObject(readIconObejct(ele, "/com/fr/web/images/previous.png"));
				} else if (tagName.equals("nextIconObject")) {
					setNextIconObject(readIconObejct(ele, "/com/fr/web/images/next.png"));
				} else if (tagName.equals("lastIconObject")) {
					setLastIconObject(readIconObejct(ele, "/com/fr/web/images/last.png"));
				} else if (tagName.equals("pageSetupIconObject")) {
					setPageSetupIconObject(readIconObejct(ele, "/com/fr/web/images/pageSetup.png"));
				} else if (tagName.equals("flashPrintIconObject")) {
					setFlashPrintIconObject(readIconObejct(ele, "/com/fr/web/images/flashPrint.png"));
				} else if (tagName.equals("pdfPrintIconObject")) {
					setPdfPrintIconObject(readIconObejct(ele, "/com/fr/web/images/pdfPrint.png"));
				} else if (tagName.equals("appletPrintIconObject")) {
					setAppletPrintIconObject(readIconObejct(ele, "/com/fr/web/images/appletPrint.png"));
				} else if (tagName.equals("pdfIconObject")) {
					setPdfIconObject(readIconObejct(ele, "/com/fr/web/images/pdf.png"));
				} else if (tagName.equals("excelIconObject")) {
					setExcelIconObject(readIconObejct(ele, "/com/fr/web/images/excel.png"));
				} else if (tagName.equals("printIconObject")) {
					setServerPrintIconObject(readIconObejct(ele, "/com/fr/web/images/serverPrint.png"));
				} else if (tagName.equals("exportIconObject")) {
					setExportIconObject(readIconObejct(ele, "/com/fr/web/images/export.png"));
				} else if (tagName.equals("emailIconObject")) {
					setEmailIconObject(readIconObejct(ele, "/com/fr/web/images/email.png"));
				}
			}
		}
	}

	/**
	 * 
	 * @param writer
	 *            The PrintWriter
	 */
	public void writeXML(PrintWriter writer) {
		// Write title
		if (getTitle() != null) {
			writer.println("<Title>");
			writer.println("<![CDATA[" + getTitle() + "]]>");
			writer.println("</Title>");
		}

		// Write attribute of the mail
		writer.println("<EmailManager " + "mailHost=\"" + BaseXMLUtils.xmlAttrEncode(getMailHost()) + "\""
				+ " password=\"" + BaseXMLUtils.xmlAttrEncode(ReportXMLUtils.passwordString(getPassword())) + "\""
				+ " user=\"" + BaseXMLUtils.xmlAttrEncode(getUser()) + "\"" + " fromEmailAddress=\""
				+ BaseXMLUtils.xmlAttrEncode(getFromEmailAddress()) + "\" />");

		// Print list
		writer.println("<ServerPrinter>");
		String[] printerArray = getPrinters();
		for (int i = 0; printerArray != null && i < printerArray.length; i++) {
			// Printers and groups share one ServerPrinter element. readPrinter tells them apart by
			// tag name, so their relative order is irrelevant.
			writer.println("<Printer><![CDATA[" + printerArray[i] + "]]></Printer>");
		}

		// Print the print group list

		String[] printerGroupArray = getPrinterGroups();
		for (int i = 0; printerGroupArray != null && i < printerGroupArray.length; i++) {
			writer.println("<Group><![CDATA[" + printerGroupArray[i] + "]]></Group>");
		}
		writer.println("</ServerPrinter>");

		// Toolbar
		if (isSpecifiedToolbar()) {
			writer.print("<ToolbarManager" + " showToolbar=\"" + isShowToolBar() + "\""
					+ " specifiedToolbar=\"" + isSpecifiedToolbar() + "\"" + " toolbarPosition=\"" + getToolbarPosition()
					+ "\"" + " isIconVisible=\"" + isIconVisible() + "\"" + " isTextVisible=\"" + isTextVisible()
					+ "\"" + " isShowPageSetup=\"" + isShowPageSetup() + "\"" + " isShowFlashPrint=\"" + isShowPrintClientFlash()
					+ "\"" + " isShowPDFPrint=\"" + isShowPrintClientPDF() + "\"" + " isShowAppletPrint=\"" + isShowAppletPrint()
					+ "\"" + " isShowPDF=\"" + isShowPDF() + "\"" + " isShowExcel=\"" + isShowExcel() + "\""
					+ " isShowPrint=\"" + isShowPrint() + "\"" + " isShowExport=\"" + isShowExport() + "\""
					+ " isShowEmail=\"" + isShowEmail() + "\"");
			writer.println(">");

			writeIconObejct(writer, getFirstIconObject(), "firstIconObject");
			writeIconObejct(writer, getPreviousIconObject(), "previousIconObject");
			writeIconObejct(writer, getNextIconObject(), "nextIconObject");
			writeIconObejct(writer, getLastIconObject(), "lastIconObject");
			writeIconObejct(writer, getPageSetupIconObject(), "pageSetupIconObject");
			writeIconObejct(writer, getFlashPrintIconObject(), "flashPrintIconObject");
			writeIconObejct(writer, getPdfPrintIconObject(), "pdfPrintIconObject");
			writeIconObejct(writer, getAppletPrintIconObject(), "appletPrintIconObject");
			writeIconObejct(writer, getPdfIconObject(), "pdfIconObject");
			writeIconObejct(writer, getExcelIconObject(), "excelIconObject");
			// The serverPrintIconObject field is stored under the tag "printIconObject".
			// readToolbar must use the same tag.
			writeIconObejct(writer, getServerPrintIconObject(), "printIconObject");
			writeIconObejct(writer, getExportIconObject(), "exportIconObject");
			writeIconObejct(writer, getEmailIconObject(), "emailIconObject");
			// Icon elements are nested inside ToolbarManager, which is why readToolbar scans its
			// children after reading the attributes.
			writer.println("</ToolbarManager>");
		}

		// The background
		Background background = this.getBackground(); // If the background is
														// white, it will not
														// record the
														// background
		if (!ColorBackground.getInstance(Color.white).equals(background)) {
			BaseXMLUtils.writeBackground(writer, background);
		}

		/* Import the list of the css */
		if (this.cssImportList.size() > 0) {
			writer.println("<CSSImportList>");
			for (int i = 0; i < this.cssImportList.size(); i++) {
				// Entries are written in list order and read back in the same order by
				// readCSSImportList.
				writer.println("<CSSImport><![CDATA[" + getCssImport(i) + "]]></CSSImport>");
			}
			writer.println("</CSSImportList>");
		}

		/* Imported the list of the JS */
		if (this.jsImportList.size() > 0) {
			writer.println("<JSImportList>");
			for (int i = 0; i < this.jsImportList.size(); i++) {
				writer.println("<JSImport><![CDATA[" + getJsImport(i) + "]]></JSImport>");
			}
			writer.println("</JSImportList>");
		}

		/* Frozen the report Position */
		if (this.frozenColumnRow != null
				&& (this.frozenColumnRow.getColumn() != 0 || this.frozenColumnRow.getRow() != 0)) {
			writer.println("<FrozenColumnRow " + "frozenColumnRow=\"" + this.getFrozenColumnRow() + "\" />");
		}
	}

	/**
	 * 
	 * Writes the icon object.
	 * 
	 * @param iconObject
	 *            Icon object.
	 * @param tag
	 *            Id.
	 */
	private void writeIconObejct(PrintWriter writer, Object iconObject, String tag) {
		// The Tag is defined
		writer.print("<" + tag);
		// Only ToolbarIconNameImage values carry embedded image data. Any other value is written
		// as its toString() in a path attribute, which readIconObejct later reads back as a plain
		// String.
		if (iconObject instanceof ToolbarIconNameImage) {
			ToolbarIconNameImage toolbarIconNameImage = (ToolbarIconNameImage) iconObject;
			writer.println(" iconName=\"" + toolbarIconNameImage.getIconName() + "\">");
			ObjectXML.writeImage(writer, toolbarIconNameImage.getImage());
		} else {
			// A null icon value would fail here with a NullPointerException, since toString() is
			// called on it directly.
			writer.println(" path=\"" + iconObject.toString() + "\">");
		}
		// The tag is closed
		writer.println("</" + tag + ">");
	}

	/**
	 * 
	 * Reads the icon object.
	 */
	private Object readIconObejct(Element parentElem, String defaultIconObject) {
		// read the path
		String str = null;
		// A path attribute takes priority over any embedded image. A ".gif" ending is rewritten to
		// ".png", e.g. "/x/first.gif" becomes "/x/first.png". Other paths are returned unchanged.
		if ((str = BaseUtils.getAttrValue(parentElem, "path")) != null) {
			if (str.endsWith(".gif")) {
				return str.substring(0, str.length() - 4) + ".png";
			}
			return str;
		}

		NodeList children = parentElem.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				Element ele = (Element) child;
				String tagName = ele.getNodeName();
				if (tagName.equals("Image")) {
					String iconName = "";
					// The iconName attribute is taken from the enclosing icon element, which is
					// where writeIconObejct puts it, not from the Image child. If it is absent,
					// the name is an empty string.
					if ((str = BaseUtils.getAttrValue(parentElem, "iconName")) != null) {
						iconName = str;
					}
					// The resulting ToolbarIconNameImage is written back with its name and image
					// by writeIconObejct.
					return new ToolbarIconNameImage(iconName, ObjectXML.readImage(ele));
				}
			}
		}
		// If there is neither a path nor an Image child, the built-in default for this slot is
		// used. So an empty icon element resets the slot rather than keeping its current value.
		return defaultIconObject;
	}

	/**
	 * 
	 * @param iconName
	 *            Icon's name
	 * @return Return the image
	 * 
	 */
	public Image getToolbarIconImage(String iconName) {
		// Keys are the default resource paths, not the current icon values, so a replaced icon is
		// still looked up by its original path. Any other name returns null.
		if (iconName.equals("/com/fr/web/images/first.png")) {
			return createIconImage(getFirstIconObject());
		} else if (iconName.equals("/com/fr/web/images/pageSetup.png")) {
			return createIconImage(getPageSetupIconObject());
		} else if (iconName.equals("/com/fr/web/images/previous.png")) {
			return createIconImage(getPreviousIconObject());
		} else if (iconName.equals("/com/fr/web/images/next.png")) {
			return createIconImage(getNextIconObject());
		} else if (iconName.equals("/com/fr/web/images/last.png")) {
			return createIconImage(getLastIconObject());
		} else if (iconName.equals("/com/fr/web/images/flashPrint.png")) {
			return createIconImage(getFlashPrintIconObject());
		} else if (iconName.equals("/com/fr/web/images/pdfPrint.png")) {
			return createIconImage(getPdfPrintIconObject());
		} else if (iconName.equals("/com/fr/web/images/appletPrint.png")) {
			return createIconImage(getAppletPrintIconObject());
		} else if (iconName.equals("/com/fr/web/images/pdf.png")) {
			return createIconImage(getPdfIconObject());
		} else if (iconName.equals("/com/fr/web/images/excel.png")) {
			return createIconImage(getExcelIconObject());
		} else if (iconName.equals("/com/fr/web/images/serverPrint.png")) {
			return createIconImage(getServerPrintIconObject());
		} else if (iconName.equals("/com/fr/web/images/export.png")) {
			return createIconImage(getExportIconObject());
		} else if (iconName.equals("/com/fr/web/images/email.png")) {
			return createIconImage(getEmailIconObject());
		}
		return null;
	}

	/**
	 * 
	 * Uses the iconObject to create an image
	 */
	private Image createIconImage(Object iconObject) {
		// A String icon value is treated as a resource path and loaded through BaseUtils. A
		// ToolbarIconNameImage returns its already decoded image.
		if (iconObject instanceof ToolbarIconNameImage) {
			return ((ToolbarIconNameImage) iconObject).getImage();
		}
		return BaseUtils.readImage(iconObject.toString());
	}

	/**
	 * Clones
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// This is a shallow copy. The clone shares the printer arrays, the background and the
		// icon objects with the original. The import lists are copied, so each has its own.
		ReportWebAttr cloned = (ReportWebAttr) super.clone();
		cloned.jsImportList = new ArrayList(this.jsImportList);
		cloned.cssImportList = new ArrayList(this.cssImportList);
		return cloned;
	}

	/**
	 * 
	 * @return The background
	 */
	public Background getBackground() {
		return background;
	}

	/**
	 * 
	 * @param background
	 *            Sets the background
	 */
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * 
	 * @return If the toolbar shows.
	 */
	public boolean isShowToolBar() {
		return showToolBar;
	}

	/**
	 * 
	 * @param showToolBar
	 *            Sets the status of the toolbar visible or not
	 */
	public void setShowToolBar(boolean showToolBar) {
		this.showToolBar = showToolBar;
	}
}
