/*
 * Report parameter holding a name, an optional display name, an integer type code, a value, an
 * editor definition and a shown flag. readXML accepts the current Attributes/Object layout as well
 * as older forms: a type on the element itself, nameToEndUser, pop, and typed value elements.
 * writeXML always writes the current layout. revertReality turns entered text into a value
 * according to the type code. paint draws a caption built by getPaintString, and valueToString
 * formats the held value for display.
 */
package com.fr.report.parameter;

import com.fr.base.BaseUtils;
import com.fr.base.DefaultValues;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Nameable;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.GraphHelper;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 报表参数，包含名称、显示名、类型、值及编辑器定义.
 */
public class Parameter implements Cloneable, Serializable, Painter, Nameable {
  public static final String XML_TAG = "Parameter";
  public static final String ARRAY_XML_TAG = "Parameters";
  /**
   * revertReality has no case for these two codes, so both fall to its default branch and return
   * the text unchanged.
   */
  public static final int TYPE_CURRENT = 10; //任意对象，当前任意类型.
  public static final int TYPE_TABLECOLUMN = 11; /*串，关联到表列的参数*/
  private String name = null;
  private String displayName = null;
  private Object value = null;
  private int type = 0;
  private CellEditorDef cellEditorDef = null;
  private boolean shown = true;

  /**
   * 构造空的Parameter
   */
  public Parameter() {
    // A parameter built this way has name "" and value "", not null. Its type stays 0, which
    // revertReality treats as text.
    this("");
  }

  /**
   * 构造指定名称的Parameter
   */
  public Parameter(String name) {
    this(name, "");
  }

  /**
   * 构造指定名称及值的Parameter
   */
  public Parameter(String name, Object value) {
    this.setName(name);
    this.setValue(value);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * 参数的显示名
   * @return String
   */
  public String getDisplayName() {
    return this.displayName;
  }

  /**
   * 设置参数的显示名
   * @param displayName String
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * 参数的类型.
   * @return int
   */
  public int getType() {
    return this.type;
  }

  /**
   * 设置参数的类型
   * @param type int
   */
  public void setType(int type) {
    this.type = type;
  }

  /**
   * 返回参数值
   * @return Object
   */
  public Object getValue() {
    return this.value;
  }

  /**
   * 设置参数值
   * @param value Object
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * 判断参数是否显示在参数面板中.
   * @return 显示在参数面板中返回true, 否则false
   */
  public boolean isShown() {
    return this.shown;
  }

  /**
   * 设置参数显示在参数面板中.
   * @param b 正常显示参数返回true, 否则false
   */
  public void setShown(boolean b) {
    this.shown = b;
  }

  public CellEditorDef getCellEditorDef() {
    return cellEditorDef;
  }

  public void setCellEditorDef(CellEditorDef cellEditorDef) {
    this.cellEditorDef = cellEditorDef;
  }

  public void readXML(Element element) {
    String tmpVal;
    // The name and type attributes on the element are read first. Values in an Attributes child
    // override them, because they are read later.
    if ((tmpVal = BaseUtils.getAttrValue(element, "name")) != null) {
      this.setName(tmpVal);
    }
    if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
      // Integer.parseInt throws NumberFormatException for non-numeric type text, which stops the
      // reading.
      this.setType(Integer.parseInt(tmpVal));
    }
    NodeList nodeList = element.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (node instanceof Element) {
        Element tmpElem = (Element) node;
        String name = tmpElem.getNodeName();
        // Value elements are applied in document order, so the last Object, O or typed element
        // wins.
        if ("Object".equals(name) || "O".equals(name)) {
          this.setValue(ReportXMLUtils.readObject(tmpElem));
        } else if ("Attributes".equals(name)) {
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
            this.setName(tmpVal);
          }
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "nameToEndUser")) != null) {
            this.setDisplayName(tmpVal);
            //为了向下兼容nameToEndUser
          }
          // displayName is read after nameToEndUser, so it wins when both are present.
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "displayName")) != null) {
            this.setDisplayName(tmpVal);
          }
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
            this.setType(Integer.parseInt(tmpVal));
          }
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "pop")) != null) {
            //兼容旧的pop属性
            this.setShown((Boolean.valueOf(tmpVal).equals(Boolean.TRUE)));
          }
          // shown is read after the older pop attribute, so it wins when both are present. Only
          // "true", in any letter case, gives true.
          if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "shown")) != null) {
            this.setShown((Boolean.valueOf(tmpVal).equals(Boolean.TRUE)));
          }
        } else if (name.equals("CellEditorDef")) {
          this.setCellEditorDef(ReportXMLUtils.readCellEditorDef(tmpElem));
        } else if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
          if (name.equals("String")) {
            this.setValue(tmpVal);
          } else if (name.equals("Boolean")) {
            this.setValue(Boolean.valueOf(tmpVal));
          } else if (name.equals("Integer")) {
            this.setValue(new Integer(tmpVal));
          } else if (name.equals("Float")) {
            this.setValue(new Float(tmpVal));
          } else if (name.equals("Double")) {
            this.setValue(new Double(tmpVal));
          } else if (name.equals("Date")) {
            this.setValue(new Date(Long.parseLong(tmpVal)));
          }
        }
      }
    }
  }

  public void writeXML(PrintWriter writer) {
    writer.println("<Attributes name=\"" + BaseXMLUtils.xmlAttrEncode(this.getName()) + "\"");
    // When displayName is null it is left out, so after a reload it stays null.
    if (this.displayName != null) { //没有显示名时不写displayName
      writer.println(" displayName=\"" + BaseXMLUtils.xmlAttrEncode(this.displayName) + "\"");
    }
    writer.println(" type=\"" + this.getType() + "\"");
    writer.println(" shown=\"" + this.isShown() + "\" />");
    ReportXMLUtils.writeObject(writer, this.getValue());
    if (this.cellEditorDef != null) {
      ReportXMLUtils.writeCellEditorDef(writer, this.getCellEditorDef());
    }
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone copies the fields shallowly. Only a Formula value and the editor definition are
    // cloned again, so any other value object is shared with the copy.
    Parameter newParameter = (Parameter) super.clone();
    // 公式值与编辑器定义需要深拷贝
    if (this.value != null && this.value instanceof Formula) {
      newParameter.setValue(((Formula) this.value).clone());
    }
    if (this.cellEditorDef != null) {
      newParameter.setCellEditorDef((CellEditorDef) this.cellEditorDef.clone());
    }
    return newParameter;
  }

  /**
   * 画出具体的Paint.
   * @param g     画笔.
   * @param width 宽度.
   * @param height 高度.
   * @param style 背景样式.
   */
  public void paint(Graphics g, double width, double height, Style style) {
    // Drawing happens on a copy of the graphics, so the colour and the translation do not reach
    // the caller's graphics. The text baseline sits 3 pixels below the vertical middle.
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.setColor(Color.BLACK);
    g2d.translate(0, height / 2 + 3);
    GraphHelper.drawString(g2d, this.getPaintString(), 0, 0);
  }

  public String getPaintString() {
    StringBuffer showNameSB = new StringBuffer();
    // For a parameter named year, this gives the localized Parameter text, then "-year[", the
    // editor description and "]".
    showNameSB.append(Inter.getLocText("Parameter") + "-" + this.getName() + "[" + ReportUtils.cellEditorDefToString(this.cellEditorDef) + "]");
    return showNameSB.toString();
  }

  public String toString() {
    // Gives the name with a leading dollar sign, for example "$year".
    return "$" + this.getName();
  }

  public Object revertReality(String strValue) {
    // Type codes handled here: 0 text, 1 Integer, 3 Double, 4 Boolean, 5 Date and 7 Formula. Any
    // other code returns the text unchanged. Unparsable numbers are logged and become 0, and
    // Boolean is true only for "true", in any letter case.
    switch (this.type) {
      case 0: // 字符串
        return strValue;
      case 1: // 整数
        try {
          return new Integer(strValue);
        } catch (NumberFormatException e) {
          FRContext.getLogger().warning("The input value of parameter \"" + this.name
              + "\" is \"" + strValue + "\":\n" + e.getMessage());
          return new Integer(0);
        }
      case 3: // 浮点数
        try {
          return new Double(strValue);
        } catch (NumberFormatException e) {
          FRContext.getLogger().warning("The input value of parameter \"" + this.name
              + "\" is \"" + strValue + "\":\n" + e.getMessage());
          return new Double(0);
        }
      case 4: // 布尔
        return new Boolean(strValue);
      case 5: // 日期
        // A date is tried first with the DateCellEditorDef format, if one is set, then with two
        // FunctionHelper formats, then with BaseCoreConstants.en_dateFormat. If all of them fail,
        // the failure is logged and the current time is returned. Every path returns, so case 5
        // never falls into case 7.
        if (this.cellEditorDef instanceof DateCellEditorDef) {
          DateFormat dateFormat = new SimpleDateFormat(((DateCellEditorDef) this.cellEditorDef).getFormatText());
          try {
            return dateFormat.parse(strValue);
          } catch (ParseException pe) {
            //尝试其他的类型转换
          }
        }
        try {
          return FunctionHelper.Date_FORMAT.parse(strValue);
        } catch (ParseException pe) {
          try {
            return FunctionHelper.Date_FORMAT1.parse(strValue);
          } catch (ParseException ppe) {
            try {
              return BaseCoreConstants.en_dateFormat.parse(strValue);
            } catch (ParseException pppe) {
              FRContext.getLogger().warning("The input value of parameter \"" + this.name
                  + "\" is \"" + strValue + "\":\n" + pppe.getMessage());
              return Calendar.getInstance().getTime();
            }
          }
        }
      case 7: // 公式
        return new Formula(strValue);
      default:
        return strValue;
    }
  }

  public String valueToString() {
    String valueString = "";
    if (this.value != null) {
      if (value instanceof Formula) {
        // A Formula value is replaced in the field by its result. After this call, getValue
        // returns that result rather than the Formula.
        value = ((Formula) value).getResult();
      }
      // The formula result may be null, and then the empty string is returned.
      if (this.value == null) {
        return valueString;
      }
      if (value instanceof Date) {
        DefaultValues defaultValues = FRContext.getDefaultValues();
        // Dates use FRContext's default date-time format. Doubles go through Utils.doubleToString,
        // and every other value uses its toString.
        valueString = defaultValues.getDateTimeFormat().format(value);
      } else if (value instanceof Double) {
        valueString = Utils.doubleToString((Double) value);
      } else {
        valueString = value.toString();
      }
    }
    return valueString;
  }
  
  public ParameterRef toParameterRef(){
	  // The reference carries only the parameter's name.
	  return new ParameterRef(this.getName());
  }

}
