/*
 * Replaces the current cell's value as a highlight action. A plain value is set as it is. A
 * Formula is evaluated at the cell's position with the cell's prior value bound to $$$ in the
 * calculator, and its result is set instead. Custom Java serialization writes the value after the
 * default fields, wrapping an Image in ImageSerializable on write and unwrapping it on read. XML
 * round-trips the value through an O element by way of ReportXMLUtils.
 */
package com.fr.report.highlight;

import com.fr.base.ColumnRow;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.CellElement;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 给当前的单元格设置一个值
 *
 */    
public class ValueHighlightAction extends AbstractHighlightAction {
    
    /**
     * May be any object, including a Formula or an Image; a null value sets the cell's value to
     * null.
     */
    private Object value = null;

    /**
     * 构造
     */
    public ValueHighlightAction() {

    }

    /**
     * 构造
     * @param newValue 值
     */
    public ValueHighlightAction(Object newValue) {
        this.value = newValue;
    }

    /**
     * 当前值
     * @return 当前值
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置值
     * @param value 值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * 当前的值改变
     * @param currentCellElement 当前的单元格
     * @param calculator 环境变量
     */
    public void action(CellElement currentCellElement, Calculator calculator){ 
        super.action(currentCellElement, calculator);
        
        if(currentCellElement == null) {
            return;
        }
        
        Object result = value;     
        
        // Without a calculator, a Formula is stored in the cell unevaluated.
        if(result instanceof Formula && calculator != null) {
            Object oValue = currentCellElement.getValue();
            // A formula already in the cell is replaced by its result, so $$$ holds a value rather
            // than a Formula object.
            if(oValue instanceof Formula){
                oValue = ((Formula) oValue).getResult();
            }
            
            calculator.set("$$$", oValue);
            // ColumnRow passes the cell's column and row to the evaluation.
            result = ScriptUtils.executeFormula(calculator, ((Formula) value), 
                    ColumnRow.valueOf(currentCellElement.getColumn(), currentCellElement.getRow()));
        } 
            
        currentCellElement.setValue(result);
    }
    
    /**
     * 反序列化
     * @param s
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Reads the default fields, then the value that writeObject wrote separately; a null stays
        // null.
        s.defaultReadObject();
        Object obj = s.readObject();
        if(obj != null) {
            // Images arrive wrapped and are unwrapped back into an Image here.
            if(obj instanceof ImageSerializable){
                value = ((ImageSerializable)obj).getImage();
            } else {
                value = obj;
            }
        }
    }
    
    /**
     * 序列化
     * @param stream
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // value is nulled while the default fields are written so it is written only once, below;
        // finally restores it even if writing throws.
        Object tmp = value;
        value = null;
        try {
            stream.defaultWriteObject();
        } finally {
            value = tmp;
        }
        
        // java.awt.Image is not Serializable, so images are wrapped before writing.
        if(value instanceof Image) {
            ImageSerializable wrapper = new ImageSerializable((Image)value);
            stream.writeObject(wrapper);
        } else {
            stream.writeObject(value);
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void readXML(Element element) { 
        NodeList nodeList = element.getChildNodes();
        
        for(int i=0; i<nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            
            if(node instanceof Element) {
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                // Each O child overwrites value, so the last one wins.
                if("O".equals(name)){
                    this.setValue(ReportXMLUtils.readObject(tmpElem, true, null));
                }
            }
        }
    }
    
    public void writeXML(PrintWriter writer) {
        // A null value writes nothing, and reading such XML leaves value null.
        if(value != null) {
            ReportXMLUtils.writeObject(writer, this.getValue());
        }
    }
}
