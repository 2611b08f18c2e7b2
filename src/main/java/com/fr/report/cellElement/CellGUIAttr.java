/*
 * Holds a cell's display, print and editing options and reads and writes them as a CellGUIAttr XML
 * element. Nine on/off options live as bits in one short field, style. Each has a getter that
 * masks its bit and a setter that ORs the bit in or clears it with the complement. Editable state,
 * an auto-height number, tooltip text and an image flag are kept in separate fields. A new object
 * has every style bit set, so writeXML records only options that are off or values that differ
 * from their defaults, and readXML applies only the attributes it finds onto the object's current
 * values.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此类封装了单元格的一些GUI属性, 目前包括如下属性:
 *
 * <li>不可编辑;
 * <li>提示文本;
 * <li>报表外观(预览, 打印)属性
 */
public class CellGUIAttr implements XMLable {
	//***********************************************************************************************************
    //CellGUIAttr
    //***********************************************************************************************************
	
	/**
	 * 默认单元格属性
	 */
    public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

    //***********************************************************************************************************
    //变量
    //***********************************************************************************************************

    /** 位掩码. CellGUIAttr大部分属性用该值分别标志 */
    private static final int VISIBLE                = 1;
    /**
     * Each mask is a distinct power of two, so every option can be set and tested on its own. The
     * nine masks sum to 511, the initial value of style; for example, clearing PRINT_ZERO (32)
     * from 511 leaves 479.
     */
    private static final int PREVIEW_CONTENT        = 2 ;
    private static final int PRINT_CONTENT          = 4 ;
    private static final int PREVIEW_BACKGROUND     = 8 ;
    private static final int PRINT_BACKGROUND       =16 ;
    private static final int PRINT_ZERO             =32 ;
    private static final int PREVIEW_BORDER         =64 ;
    private static final int PRINT_BORDER           =128;
    /**
     * Value 256 is the ninth bit and lies above the byte range, so style has to be at least a
     * short to hold it.
     */
    private static final int AUTO_ROW_HEIGHT_DEFALUT=256;


    /**
     * Kept outside the style bits and false by default; writeXML emits it only when it is true.
     */
    private boolean showAsImage = false;

    /**
     * A plain number with no masks. readXML stores 1 for editable="true", 2 for editable="false",
     * and 0 when neither editable nor editableState is present; writeXML omits it when it is 0.
     */
    private byte editableState = 0;
    /**
     * Stored, written and compared here but not interpreted; 0 is the default and is left out of
     * the XML.
     */
    private int autoAdjustRowHeight = 0;

    /**
     * 提示文本
     */
    private String tooltipText = null;

    /**
     * Style.
     * @see <code>VISIBLE</code>
     * @see <code>PREVIEW_CONTENT</code>
     * @see <code>PRINT_CONTENT</code>
     * @see <code>PREVIEW_BACKGROUND</code>
     * @see <code>PREVIEW_BORDER</code>
     * @see <code>PRINT_BORDER</code>
     * @see <code>PRINT_BACKGROUND</code>
     */
    private short style = 511;

    //***********************************************************************************************************
    //get set
    //***********************************************************************************************************

    /**
     * @return 返回可编辑状态
     */
    public int getEditableState() {
		// Widens the stored byte back to an int, so the result is always in -128..127 whatever was
		// passed to the setter.
		return this.editableState;
	}

    /**
     * @param editableState 可编辑状态
     */
	public void setEditableState(int editableState) {
		// The cast keeps only the low eight bits, so 300 is stored as 44 and 200 as -56. readXML
		// passes 1, 2, 0 or a number parsed from editableState.
		this.editableState = (byte)editableState;
	}

	//***********************************************************************************************************
    //ToolTip
    //***********************************************************************************************************

    public String getTooltipText() {
        // Null means no tooltip; writeXML then leaves out the ToolTipText child.
        return this.tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
    }

    //***********************************************************************************************************
    //AutoAdjustHeightOfRow
    //***********************************************************************************************************

    /**
     * Return true, 表示单元格内容被改变时, 自动调整报表行高以适应单元格内容.
     * 给人的感觉象EXCEL的一个单元格, 内容变化, 行高自动调整
     * @return 是否应该调整行高
     */
    public boolean isAutoAdjustHeightOfRow(){
    	// A nonzero AND with the mask means the bit is on. With the default 511, 511 & 256 = 256,
    	// so auto row height starts enabled.
    	return (this.style & AUTO_ROW_HEIGHT_DEFALUT) != 0;
    }

    /**
     * Set the auto adjust flag.
     */
    public void setAutoAdjustHeightOfRow(boolean isAutoAdjustHeightOfRow){
		// Setting ORs the mask in and clearing ANDs with its complement; the other eight bits stay
		// as they were, and repeating either call changes nothing further.
		if (isAutoAdjustHeightOfRow){
			this.style |= AUTO_ROW_HEIGHT_DEFALUT;
	    } else{
	    	this.style &= (~AUTO_ROW_HEIGHT_DEFALUT);
	    }
    }
    
    /**
     * 自动调整行高的数值
     */
    public int getAutoAdjustRowHeight() {
    	// A separate int, independent of the AUTO_ROW_HEIGHT_DEFALUT bit; isAutoAdjustHeightOfRow
    	// does not look at it.
    	return autoAdjustRowHeight;
    }

	public void setAutoAdjustRowHeight(int autoAdjust) {
		this.autoAdjustRowHeight = autoAdjust;
	}
    //***********************************************************************************************************
    //报表对象行为属性
    //***********************************************************************************************************

    /**
     * Return true, 表示单元格可见.
     * @return 是否可见GUI属性.
     */
    public boolean isVisible(){
        // Bit 1 of style. Besides the visible attribute, readXML also sets it from hideOnDesign
        // with the meaning inverted.
        return (this.style & VISIBLE) != 0;
    }

    /**
     * Set VISIBLE是否可见.
     */
    public void setVisible(boolean visible){
        if (visible){
            this.style |= VISIBLE;
        } else{
            this.style &= (~VISIBLE);
        }
    }

    /**
     * Return true, 表示单元格内容可预览.
     * <p>
     * 注意, 该属性仅在预览时有效, 如果要控制在打印时是否有效请设置
     * <code>com.fr.report.cellElement.CellGUIAttr.isPrintContent</code>
     *
     * @return 是否预览内容
     */
    public boolean isPreviewContent(){
        return (this.style & PREVIEW_CONTENT) != 0;
    }

    /**
     * 是否预览内容.
     */
    public void setPreviewContent(boolean previewContent){
        if (previewContent){
            this.style |= PREVIEW_CONTENT;
        } else{
            this.style &= (~PREVIEW_CONTENT);
        }
    }

    /**
     * Return true, 表示单元格内容可打印.
     * <p>
     * 注意, 该属性仅在打印时有效, 如果要控制预览时是否有效请设置
     * <code>com.fr.report.cellElement.CellGUIAttr.isPreviewContent()</code>
     * @return 是否可打印
     */
    public boolean isPrintContent(){
        // readXML can also set or clear this bit from hideContentOnPrint with the meaning
        // inverted, and that step runs after style is read.
        return (this.style & PRINT_CONTENT) != 0;
    }

    /**
     * Set PRINT_CONTENT是否可打印
     */
    public void setPrintContent(boolean printContent){
        if (printContent){
            this.style |= PRINT_CONTENT;
        } else{
            this.style &= (~PRINT_CONTENT);
        }
    }

    /**
     * Return true, 表示单元格背景可预览.
     * <p>
     * 注意, 该属性仅在预览时有效, 如果要控制打印时是否有效请设置
     * <code>com.fr.report.cellElement.CellGUIAttr.isPrintBackground</code>
     *
     * @return 是否预览背景
     */
    public boolean isPreviewBackground(){
        return (this.style & PREVIEW_BACKGROUND) != 0;
    }

    /**
     * Set PREVIEW_BACKGROUND是否预览时显示背景
     */
    public void setPreviewBackground(boolean previewBackground){
        if (previewBackground){
            this.style |= PREVIEW_BACKGROUND;
        } else{
            this.style &= (~PREVIEW_BACKGROUND);
        }
    }

    /**
     * Return true, 表示单元格背景可打印.
     * <p>
     * 注意, 该属性仅在打印时有效, 如果要控制预览时是否有效请设置
     * <code>com.fr.report.cellElement.CellGUIAttr.isPreviewBackground</code>
     *
     * @return 是否打印背景
     */
    public boolean isPrintBackground(){
        return (this.style & PRINT_BACKGROUND) != 0;
    }

    /**
     * Set PRINT_BACKGROUND是否打印时显示背景
     */
    public void setPrintBackground(boolean printBackground){
        if (printBackground){
            this.style |= PRINT_BACKGROUND;
        } else{
            this.style &= (~PRINT_BACKGROUND);
        }
    }

    /**
     * Return true, 表示单元格值为零时可打印.
     * @return 是否打印零值
     */
    public boolean isPrintZeroValue(){
        // Bit 32; it starts on, so writeXML only ever writes printZeroValue="false".
        return (this.style & PRINT_ZERO) != 0;
    }

    /**
     * Set PRINT_ZERO是否打印零值
     * @param printZeroValue true表示打印零值
     */
    public void setPrintZeroValue(boolean printZeroValue) {
        if (printZeroValue) {
            this.style |= PRINT_ZERO;
        } else {
            this.style &= (~PRINT_ZERO);
        }
    }

    /**
     * 是否显示边框
     */
    public boolean isPreviewBorder(){
        return (this.style & PREVIEW_BORDER) != 0;
    }

    /**
     * Set PREVIEW_BORDER是否显示边框.
     */
    public void setPreviewBorder(boolean previewBorder){
        if (previewBorder){
            this.style |= PREVIEW_BORDER;
        } else{
            this.style &= (~PREVIEW_BORDER);
        }
    }

    /**
     * 是否打印边框.
     */
    public boolean isPrintBorder(){
        return (this.style & PRINT_BORDER) != 0;
    }

    /**
     * Set PRINT_BORDER是否打印边框
     */
    public void setPrintBorder(boolean printBorder){
        if (printBorder){
            this.style |= PRINT_BORDER;
        } else{
            this.style &= (~PRINT_BORDER);
        }
    }

    //***********************************************************************************************************
    //图片显示属性
    //***********************************************************************************************************

    /**
     * 是否以图片显示
     */
    public boolean isShowAsImage(){
        return this.showAsImage;
    }

    /**
     * Set showAsImage是否以图片显示
     */
    public void setShowAsImage(boolean showAsIamge){
        this.showAsImage = showAsIamge;
    }

    //***********************************************************************************************************
    //Stream
    //***********************************************************************************************************

    /**
     * 读取XML数据
     * @param  element XML文件流
     */
    public void readXML(Element element){
        // Steps run in a fixed order and later ones overwrite earlier ones: first the single flag
        // attributes, then the ToolTipText child, then style, then editable/editableState, then
        // the inverted hideOnDesign and hideContentOnPrint. A flag whose attribute is absent keeps
        // its current value, so reading onto a fresh object yields the defaults for anything the
        // writer left out.
        String tmpVal;
        if ((tmpVal = BaseUtils.getAttrValue(element, "editableState")) != null) {
        	// Byte.parseByte throws NumberFormatException for non-numeric text or values outside
        	// -128..127. Whatever is stored here is replaced again by the editable/editableState
        	// step further down.
        	this.editableState = Byte.parseByte(tmpVal);
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "autoAdjustRowHeight")) != null) {
        	// Integer.parseInt throws NumberFormatException on non-numeric text, which ends the
        	// read with the earlier fields already changed.
        	this.autoAdjustRowHeight = Integer.parseInt(tmpVal) ;
        }
        
        if ((tmpVal = BaseUtils.getAttrValue(element, "autoRowHeight")) != null) {
        	// Boolean.valueOf yields true only for "true" in any letter case; any other text, such
        	// as "yes", clears the bit.
        	this.setAutoAdjustHeightOfRow(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "previewBackground")) != null) {
            this.setPreviewBackground(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "previewBorder")) != null) {
            this.setPreviewBorder(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "previewContent")) != null) {
            this.setPreviewContent(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "printBackground")) != null) {
            this.setPrintBackground(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "printBorder")) != null) {
            this.setPrintBorder(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "printContent")) != null) {
            this.setPrintContent(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "printZeroValue")) != null) {
            this.setPrintZeroValue(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "visible")) != null) {
            this.setVisible(Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "showAsImage")) != null) {
            this.setShowAsImage(Boolean.valueOf(tmpVal).booleanValue());
        }
        

        // Only element children named ToolTipText are used; text nodes and other elements are
        // skipped. If several ToolTipText elements appear, the last one with a non-null value
        // wins.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
             Node node = nodeList.item(i);
             if (node instanceof Element) {
                 Element tmpElem = (Element)node;
                 String name = tmpElem.getNodeName();
                 if (name.equals("ToolTipText")){
                     if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                         this.setTooltipText(tmpVal);
                     }
                 }
             }
        }

        // This is read after the individual flag attributes, so a style attribute overrides all of
        // them. The auto-height flag is bit 256 of the number, so style="511" keeps it set.
        if ((tmpVal = BaseUtils.getAttrValue(element, "style")) != null) {
            // The parsed int is narrowed to a short, keeping its low 16 bits. For example,
            // style="479" leaves every option on except printing zero values.
            this.style = (short)Integer.parseInt(tmpVal) ;
            this.setAutoAdjustHeightOfRow((this.style & AUTO_ROW_HEIGHT_DEFALUT) != 0);
        }
        
        // The editable attribute takes precedence over editableState, so editable="false" gives 2
        // whatever editableState says. If neither is present, the state is reset to 0 even if it
        // held another value before the call.
        if ((tmpVal = BaseUtils.getAttrValue(element, "editable")) != null) {
        	if (Boolean.valueOf(tmpVal).booleanValue()){
        		this.setEditableState(1);
        	}else{
        		this.setEditableState(2);
        	}
        } else if ((tmpVal = BaseUtils.getAttrValue(element, "editableState")) != null) {
        	this.setEditableState(Integer.parseInt(tmpVal));
        } else {
        	this.setEditableState(0);
        }

        // hideOnDesign="true" clears the visible bit and any other value sets it. This overrides
        // both the visible attribute and style, because it runs after them.
        if ((tmpVal = BaseUtils.getAttrValue(element, "hideOnDesign")) != null) {
            this.setVisible(!Boolean.valueOf(tmpVal).booleanValue());
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "hideContentOnPrint")) != null) {
            this.setPrintContent(!Boolean.valueOf(tmpVal).booleanValue());
        }
    }

    /**
     * 输出XML数据, 不输出父标签
     * @param  writer XML文件流
     */
    public void writeXML(PrintWriter writer){
        // Records whether the opening tag has been printed, so the closing tag is written once and
        // only when an element was opened.
        boolean endNode = false;
        StringBuffer sb = new StringBuffer();

        // Each attribute below is written only when it differs from a newly built object: editable
        // state and auto-height number when nonzero, style flags only when off, and showAsImage
        // only when on.
        if (this.getEditableState() != 0){
        	sb.append(" editableState=\"").append(this.getEditableState()).append("\"");
        }
        if (this.getAutoAdjustRowHeight()!=0){
        	sb.append(" autoAdjustRowHeight=\"").append(this.getAutoAdjustRowHeight()).append("\"");
        }
        // The style short itself is never written. Each cleared bit becomes its own name="false"
        // attribute, which readXML turns back into a cleared bit on an object that starts with all
        // bits set; for example, style 479 writes only printZeroValue="false".
        if (!isAutoAdjustHeightOfRow()) {
            sb.append(" autoRowHeight=\"").append(false).append("\"");
        }

        if (!isPreviewBackground()) {
            sb.append(" previewBackground=\"").append(false).append("\"");
        }

        if (!isPreviewBorder()) {
            sb.append(" previewBorder=\"").append(false).append("\"");
        }

        if (!isPreviewContent()) {
            sb.append(" previewContent=\"").append(false).append("\"");
        }

        if (!isPrintBackground()) {
            sb.append(" printBackground=\"").append(false).append("\"");
        }

        if (!isPrintBorder()) {
            sb.append(" printBorder=\"").append(false).append("\"");
        }

        if (!isPrintContent()) {
            sb.append(" printContent=\"").append(false).append("\"");
        }

        if (!isPrintZeroValue()) {
            sb.append(" printZeroValue=\"").append(false).append("\"");
        }

        if (!isVisible()) {
            sb.append(" visible=\"").append(false).append("\"");
        }

        if (this.isShowAsImage()) {
            sb.append(" showAsImage= \"").append(true).append("\"");
        }

        // When no attribute was collected, the opening tag is held back, so an object in the
        // default state with no tooltip produces no output at all.
        if (sb.length() > 0) {
            writer.print("<" + "CellGUIAttr");
            writer.print(sb);
            writer.print(" >");
            endNode = true;
        }

        // A tooltip alone still needs the element, so a bare opening tag without attributes is
        // printed here when none was printed above.
        if (this.getTooltipText() != null) {
        	if (!endNode) {
        		endNode = true;
                writer.print("<" + "CellGUIAttr" + ">");
            }
            writer.print("<" + "ToolTipText" + ">");
            // The text goes inside a CDATA section as it is, so characters such as < and & in it
            // are written without escaping.
            writer.print("<![CDATA[" + this.getTooltipText() + "]]>");
            writer.print("</" + "ToolTipText" + ">");
        }

        if (endNode) {
            writer.print("</" + "CellGUIAttr" + ">");
        }
    }

    /**
     * Equals
     * @param obj Other Object
     * @return Equals
     */
    public boolean equals(Object obj){
    	// Also returns false for null, because instanceof is false for null.
    	if (!(obj instanceof CellGUIAttr)) {
    		return false;
    	}

    	CellGUIAttr comp = (CellGUIAttr)obj;

    	// All five stored values take part. Comparing style covers the nine flags at once, and the
    	// tooltip goes through ComparatorUtils.equals rather than ==.
    	return editableState == comp.editableState
    			&& this.getAutoAdjustRowHeight() == comp.autoAdjustRowHeight
                && style == comp.style
                && ComparatorUtils.equals(tooltipText, comp.tooltipText)
                && showAsImage == comp.showAsImage;
    }    

    /**
     * 克隆
     * @return 复制的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one. Every field is a primitive or an immutable
        // String, so a change to the copy never shows in the original.
        CellGUIAttr newCellGUIAttr = (CellGUIAttr)super.clone();
        return newCellGUIAttr;
    }

}
