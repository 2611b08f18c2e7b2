/*
 * Holds a formula's text, its last computed result and two boolean flags. The text is stored
 * without its leading "=", and getContent adds the "=" back. The result is transient for default
 * serialization but written by hand in writeObject, with images wrapped so they can be serialized.
 * In XML the text and any non-default flags go into an Attributes element, and the result goes
 * into a typed Result element that readXML converts back. Equality and hashing depend on the text
 * and one flag, never on the result.
 */
package com.fr.report.cellElement;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.serializable.ImageSerializable;
import com.fr.report.script.Primitive;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 公式，这个计算结果是指执行后的数值，而不是公式内容的计算.
 */

public class Formula implements XMLable {

    /**
     * Kept without one leading "="; setContent requires a non-null argument because it calls trim
     * on it.
     */
    private String content = "";
    /**
     * Transient so default serialization skips it; writeObject and readObject write and read it
     * explicitly after the default fields.
     */
    private transient Object result = null;
    /**
     * Default false; writeXML writes this flag only when it is true.
     */
    private boolean reserveExecute = false;
    /**
     * Default true; writeXML writes this flag only when it is false.
     */
    private boolean reserveInWeb = true;

    public Formula (){
    }

    public Formula(String content) {
        this.setContent(content);
    }

    public String getContent() {
        // If stored content is "SUM(A1)", this returns "=SUM(A1)". Content that still starts with
        // "=", such as "=1" after setContent("==1"), is returned without adding another.
        if (content.trim().startsWith("=")){
            return this.content;
        }
        else{
            return new StringBuffer().append("=").append(this.content).toString();
        }
    }

    public void setContent(String content){
        this.content = content;
        // Trims and removes one leading "=": "  =A1+1 " becomes "A1+1". Input without "=" is
        // stored untrimmed.
        if (this.content.trim().startsWith("=")){
            this.content = this.content.trim().substring(1);
        }
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isReserveExecute() {
        return reserveExecute;
    }

    public void setReserveExecute(boolean reserveExecute) {
        this.reserveExecute = reserveExecute;
    }

    private void readObject(java.io.ObjectInputStream s) throws ClassNotFoundException, IOException{
        // Reads the extra object that writeObject appended and unwraps ImageSerializable back into
        // an Image; a null object leaves result null.
        s.defaultReadObject();
        Object obj = s.readObject();
        if(obj != null){
            if(obj instanceof ImageSerializable){
                this.result = ((ImageSerializable)obj).getImage();
            }else{
                this.result = obj;
            }
        }
    }

    private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        // java.awt.Image is not Serializable, so images are wrapped. The order here must match
        // readObject: default fields first, then the result.
        if(result != null && result instanceof java.awt.Image){
            ImageSerializable wrapper = new ImageSerializable((java.awt.Image)result);
            stream.writeObject(wrapper);
        }else{
            stream.writeObject(result);
        }
    }

    /**
     * Reads the <code>Object</code> from the   <code>NodeList</code>.
     * @param   element the Dom element
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i=0; i< nodeList.getLength(); i++){
            Node node = nodeList.item(i);
            if (!(node instanceof Element)){
                continue;
            }
            Element tmpElem = (Element)node;
            String tmpName = tmpElem.getNodeName();

            // The flags come from attributes of this element, and the formula text comes from its
            // value.
            if ("Attributes".equals(tmpName)){

                String tmpVal = null;

                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "reserveExecute")) != null){
                    // new Boolean(String) gives true only for "true", ignoring case.
                    setReserveExecute((new Boolean(tmpVal)).booleanValue());
                }
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "reserveInWeb")) != null){
                    setReserveInWeb((new Boolean(tmpVal)).booleanValue());
                }
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){
                    setContent(tmpVal);
                }
            }
            else if ("Result".equals(tmpName)){

                // The type defaults to String when there is no type attribute.
                String otype = "String";
                String tmpVal = null;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null){
                    otype = tmpVal;
                }

                // When the Result element has no value, this branch is skipped and the result
                // stays as it was.
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null){
                    String ovalue;
                    if (tmpVal != null){
                        ovalue = tmpVal;
                    }
                    else{
                        ovalue = "";
                    }
                    // Newline characters are removed from the text before it is converted.
                    ovalue = ovalue.replaceAll("\\\n","");
                    if ("NULL".equals(otype)){//由getAttrValue(tmpElem, "type")获得
                        setResult(Primitive.NULL);
                    }
                    else if ("String".equals(otype)){
                        setResult(ovalue);
                    }
                    else if ("Double".equals(otype)){
                        // A malformed Double is logged, and 0.0 is stored in its place.
                        try{
                            setResult(new Double(ovalue));
                        }
                        catch(NumberFormatException numExp){
                            FRContext.getLogger().log(Level.INFO,numExp.getMessage(),numExp);
                            setResult(new Double(0d));
                        }
                    }
                    else if ("Boolean".equals(otype)){
                        setResult(new Boolean(ovalue));
                    }
                    else if ("Integer".equals(otype)){
                        // Unlike the Double branch, a malformed Integer, Float or BigDecimal value
                        // throws NumberFormatException out of readXML.
                        Integer value = new Integer(ovalue);
                        setResult(value);
                    }
                    else if ("F".equals(otype) || "Float".equals(otype)){
                        Float value = new Float(ovalue);
                        setResult(value);
                    }
                    else if ("BigDecimal".equals(otype)){
                        setResult(new BigDecimal(ovalue));
                    }
                    else if ("Date".equals(otype)){
                        try{
                            // A date that cannot be parsed is logged as a warning, and the result
                            // is left unchanged.
                            Date dateValue = BaseCoreConstants.dateTimeFormat.parse(ovalue);                    
                            setResult(dateValue);
                        }
                        catch(Throwable e){
                            FRContext.getLogger().log(Level.WARNING,e.getMessage(),e);
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes the <code>Object</code> of this formula.
     *
     * @param   writer the writer
     */
    public void writeXML(PrintWriter writer) {

        writer.print("<Attributes");

        // Flags are written only when they differ from their defaults, so a default formula writes
        // a bare Attributes element.
        if (this.isReserveExecute()){
            writer.print(new StringBuffer().append(" reserveExecute=\"").append(this.isReserveExecute()).append("\"").toString());
        }
        if (!this.isReserveInWeb()){
            writer.print(new StringBuffer().append(" reserveInWeb=\"").append(this.isReserveInWeb()).append("\"").toString());
        }
        writer.print(">");
        writer.print("<![CDATA[");
        // Written with the leading "=" from getContent; setContent removes it again when the text
        // is read back.
        writer.print(this.getContent());
        writer.print("]]" + ">");
        writer.print("</Attributes>");

        Object object = this.result;
        writeFormulaResult(writer,object);
    }

    private void writeFormulaResult(PrintWriter writer,Object object) {
        // A null result writes no Result element, so reading the XML back leaves result null.
        if (object == null){
            return;
        }

        // Primitive.NULL is checked by identity and written with no value.
        if (object == Primitive.NULL){
            writer.print("<Result type=\"NULL\" />");
            return;
        }

        if (object instanceof Boolean){
            writer.print("<Result type=\"Boolean\">");
            writer.print(object);
            writer.print("</Result>");
        }
        else if (object instanceof Integer){
            writer.print("<Result type=\"Integer\">");
            writer.print(object);
            writer.print("</Result>");
        }
        else if (object instanceof Double){
            writer.print("<Result type=\"Double\">");
            writer.print(object);
            writer.print("</Result>");
        }
        else if (object instanceof Float){
            writer.print("<Result type=\"Float\">");
            writer.print(object);
            writer.print("</Result>");
        }
        else if (object instanceof BigDecimal){
            writer.print("<Result type=\"BigDecimal\">");
            // Written as a double, so scale is not kept: BigDecimal "1.10" is written as 1.1 and
            // read back as 1.1.
            writer.print(((BigDecimal)object).doubleValue());
            writer.print("</Result>");
        }
        else if (object instanceof Date){
            writer.print("<Result type=\"Date\">");
            writer.print("<![CDATA[");
            writer.print(BaseCoreConstants.dateTimeFormat.format((Date)object));
            writer.print("]]>");
            writer.print("</Result>");
        }
        else{
            // Any other type is written as text through toString and read back as a String.
            writer.print("<Result type=\"String\">");
            writer.print("<![CDATA[");
            writer.print(object.toString());
            writer.print("]]>");
            writer.print("</Result>");
        }
    }

    /**
     * Compares reserveExecute and the "="-prefixed text; reserveInWeb and the result are not part
     * of equality.
     */
    public boolean equals(Object obj){
        return obj instanceof Formula
            && this.isReserveExecute() == ((Formula)obj).isReserveExecute()
            && ComparatorUtils.equals(this.getContent(), ((Formula)obj).getContent())
            ;
    }

    public int hashCode() {
        // Uses only the text, which is consistent with equals because equal formulas have equal
        // text.
        return getContent() == null ? 0 : getContent().hashCode();
    }

    public String toString(){
        return getContent();
    }

    public Object clone() throws CloneNotSupportedException{
        Formula formula = (Formula)super.clone();
        // getContent passes "="-prefixed text, and setContent strips it again, so the clone stores
        // the same content.
        formula.setContent(this.getContent());
        formula.setReserveExecute(this.reserveExecute);
      	formula.setReserveInWeb(this.isReserveInWeb());
      	 
        return formula;
    }

    public boolean isReserveInWeb() {
      return reserveInWeb;
    }

    public void setReserveInWeb(boolean reserveInWeb) {
      this.reserveInWeb = reserveInWeb;
    }
}
