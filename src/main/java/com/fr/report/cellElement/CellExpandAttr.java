/*
 * Holds a cell's expansion settings: a direction byte, an extendable mode (constants 0 to 3), a
 * cover flag and a multiple count. It also holds the left and up parent cells, each with a flag
 * saying whether the default parent applies instead. readXML fills these from element attributes.
 * writeXML prints an Expand element with only the non-default values, or nothing at all when every
 * value is default. Parent cells are written as ColumnRow text and converted back by
 * BaseUtils.convertCellStringToColumnRow.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.XMLable;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Represents Report element attributes.
 * 
 */
public class CellExpandAttr implements XMLable {
	/**
	 * These are the values for setExtendable; the default 0 is Both_EXTENDABLE.
	 */
	public static final byte Both_EXTENDABLE = 0;
	public static final byte Vertical_EXTENDABLE = 1;
	public static final byte Horizontal_EXTENDABLE = 2;
	public static final byte None_EXTENDABLE = 3;

	private byte direction = 2;
	private byte extendable = 0;
	private boolean extendIsCover = false;
	/**
	 * -1 means no multiple is set, and writeXML leaves it out.
	 */
	private int extendMultipleNumber = -1;
	/**
	 * While a default flag is true, writeXML drops the matching parent cell. Setting a parent cell
	 * therefore reaches the XML only after its flag is cleared.
	 */
	private boolean leftParentDefault=true;
	private boolean upParentDefault=true;
	private ColumnRow leftParentColumnRow=null;
	private ColumnRow upParentColumnRow=null;

	public CellExpandAttr() {

	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public byte getExtendable() {
		return this.extendable;
	}

	public void setExtendable(byte extendable) {
		this.extendable = extendable;
	}

	public boolean getExtendIsCover() {
		return this.extendIsCover;
	}

	
	public void setExtendIsCover(boolean isCover) {
		this.extendIsCover = isCover;
	}

	public int getMultipleNumber() {
		return this.extendMultipleNumber;
	}

	/**
	 * 设置扩展的倍数。
	 * @param num 倍数
	 */
	public void setMultipleNumber(int num) {
		this.extendMultipleNumber = num;
	}

	/**
	 * 方向为横向时，获取左父格
	 *
	 */
	public ColumnRow getLeftParentColumnRow() {
		return leftParentColumnRow;
	}
	
	/**
	 * 设置左父格，方向为横向用
	 */
	public void setLeftParentColumnRow(ColumnRow columnRow) {
		leftParentColumnRow = columnRow;
	}
	
	/**
	 * 取上父格，方向为纵向用
	 */
	public ColumnRow getUpParentColumnRow() {
		return upParentColumnRow;
	}
	
	/**
	 * 设置上父格 ,方向为纵向用
	 */
	public void setUpParentColumnRow(ColumnRow columnRow) {
		upParentColumnRow = columnRow;
	}
	
	public boolean isLeftParentDefault(){
		return leftParentDefault;
	}
	
	public void setLeftParentDefault(boolean leftDefault){
		leftParentDefault = leftDefault;
	}
	
	public boolean isUpParentDefault(){
		return upParentDefault;
	}
	
	public void setUpParentDefault(boolean upDefault){
		upParentDefault = upDefault;
	}
	
	public java.lang.String toString(){
		// With no parents set this gives "UP:null;LEFT:null".
		return "UP:"+upParentColumnRow+';'+"LEFT:"+leftParentColumnRow;
	}
	

	/**
	 * 读取XML。
	 * 
	 */
	public void readXML(Element elem) {
		String temp = null;
		if ((temp = BaseUtils.getAttrValue(elem, "dir")) != null) {
			// dir is parsed as an int and narrowed to byte, whereas extendable goes through
			// Byte.parseByte and must fit -128 to 127.
			this.setDirection((byte) Integer.parseInt(temp));
		}

		if ((temp = BaseUtils.getAttrValue(elem, "extendable")) != null) {
			this.setExtendable(Byte.parseByte(temp));
		}

		if ((temp = BaseUtils.getAttrValue(elem, "isCover")) != null) {
			// The boolean attributes match "true" ignoring case; any other text reads as false.
			this.setExtendIsCover(temp.equalsIgnoreCase("true"));
		}

		if ((temp = BaseUtils.getAttrValue(elem, "multiNumber")) != null) {
			this.setMultipleNumber(Integer.parseInt(temp));
		}
		/*计算单元格时，父格默认为左边格的依赖公式*/
		if ((temp = BaseUtils.getAttrValue(elem, "leftParentDefault")) != null) {
			this.setLeftParentDefault(temp.equalsIgnoreCase("true"));
		}
		/*左父格的格子索引名字符串*/
		if ((temp = BaseUtils.getAttrValue(elem, "left")) != null) {
			// This runs after leftParentDefault is read, so a left cell clears the default flag
			// even when leftParentDefault="true" is also present.
			leftParentColumnRow = BaseUtils.convertCellStringToColumnRow(temp);
			leftParentDefault = false;
		}
		/*计算单元格时，父格默认为上方格的依赖公式*/
		if ((temp = BaseUtils.getAttrValue(elem, "upParentDefault")) != null) {
			this.setUpParentDefault(temp.equalsIgnoreCase("true"));
		}
		/*上父格的格子索引名字符串*/
		if ((temp = BaseUtils.getAttrValue(elem, "up")) != null) {
			// As with left, an up cell overrides upParentDefault.
			upParentColumnRow = BaseUtils.convertCellStringToColumnRow(temp);
			upParentDefault = false;
		}
	}

	public void writeXML(PrintWriter dod) {
		StringBuffer sb = new StringBuffer();

		if (direction != 2) {
			sb.append(" dir=\"").append(direction).append("\"");
		}
		if (extendable != 0) {
			sb.append(" extendable=\"").append(extendable).append("\"");
		}
		if (extendIsCover) {
			sb.append(" isCover=\"").append(extendIsCover).append("\"");
		}
		if (extendMultipleNumber != -1) {
			sb.append(" multiNumber=\"").append(extendMultipleNumber).append(
					"\"");
		}
		
		if(!isLeftParentDefault()){
			//不是默认的左边格依赖公式
			sb.append(" leftParentDefault=\"false\"");
			if(leftParentColumnRow!=null)
				sb.append(" left=\"").append(leftParentColumnRow).append("\"");
		}
		
		if(!isUpParentDefault()){
			//不是默认的上边格依赖公式
			sb.append(" upParentDefault=\"false\"");
			if(upParentColumnRow!=null)
				sb.append(" up=\"").append(upParentColumnRow).append("\"");
		}

		// An empty buffer means every value is default, so no element is printed.
		if (sb.length() > 0) {
			dod.print("<Expand");
			dod.print(sb);
			dod.println(" />");
		}
	}

	/**
	 * The shallow clone shares the two ColumnRow objects with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		CellExpandAttr cellexpandattr = (CellExpandAttr) super.clone();
		return cellexpandattr;
	}

}
