/*
 * A single filter condition: an operator code plus a right-hand value, tested against a candidate
 * by eval and saved and loaded through writeXML and readXML. setValue normalizes the value on
 * every assignment, including from the constructor and readXML, so eval can treat null and the "no
 * filter" marker the same way for every operator. eval first resolves Parameter and Formula
 * wrappers and then branches on the operator code. writeXML emits a Compare element whose op
 * attribute and child element readXML reads back.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.AnDSColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Separates the compare and the value.
 */
public class Compare implements Serializable, Cloneable {

    /**
     * Operator codes are stored in op and written as the op attribute in XML; eval returns true
     * for any code outside 0 to 13.
     */
    public final static int EQUALS = 0;

    public final static int NOT_EQUAL = 1;

    public final static int GREATER_THAN = 2;

    public final static int GREATER_THAN_OR_EQUAL = 3;

    public final static int LESS_THAN = 4;

    public final static int LESS_THAN_OR_EQUAL = 5;

    public final static int BEGINS_WITH = 6;

    public final static int NOT_BEGIN_WITH = 7;

    public final static int ENDS_WITH = 8;

    public final static int NOT_END_WITH = 9;

    public final static int CONTAINS = 10;

    public final static int NOT_CONTAIN = 11;

    public final static int IN = 12;

    public final static int NOT_IN = 13;

    public final static String XML_TAG = "Compare";

	/**
	 * One of the operator codes above; setOp does not check the range.
	 */
	private int op;
	/**
	 * Never null after setValue, because null is replaced by Primitive.NULL.
	 */
	private Object value;

	public Compare(int op, Object value) {
		this.setOp(op);
		setValue(value);
	}

	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		// Matching uses toString and ignores case, so the string "NULL", or any object whose
		// toString is "null", becomes Primitive.NULL, and "NoFilter" becomes Primitive.NOFILTER;
		// other values are kept as they are.
		if (value == null || value.toString().equalsIgnoreCase("null")) {
			this.value = Primitive.NULL;
		} else if (value.toString().equalsIgnoreCase("nofilter")) {
			this.value = Primitive.NOFILTER;
		} else {
			this.value = value;
		}
	}

	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof Compare)) {
			return false;
		}
		Compare newCondition = (Compare)obj;
		// Two conditions are equal when their operator codes match and their values are equal by
		// ComparatorUtils.equals.
		return (newCondition.getOp() == getOp() &&
				ComparatorUtils.equals(newCondition.getValue(), getValue()));
	}

	public boolean eval(Object object) {
        // A local copy, so unwrapping a Parameter never changes the stored value, and the
        // Parameter's current value is read on each call.
        Object value = getValue();

        if (value instanceof Parameter) {
            value = ((Parameter)value).getValue();
        }

        if (object instanceof Formula) {
            object = ((Formula)object).getResult();
        }

		// Both sides are normalized to Primitive.NULL, so a null cell can match a condition whose
		// value was set to null or "null".
		if (object == null) {
			object = Primitive.NULL;
		}
        if (value == null) {
            value = Primitive.NULL;
        }

		// NOFILTER on either side makes every operator pass; for example, a parameter whose value
		// is "nofilter" switches this condition off.
		if (value == Primitive.NOFILTER || object == Primitive.NOFILTER) {
			return true;
		}

		switch (getOp()) {
			case EQUALS :
                // An array value is compared against its first element only, and an empty array is
                // compared against null.
                if(value instanceof FArray){
                    FArray fArray = (FArray) value;
                    if(fArray.length() > 0){
                        value = ((FArray)value).elementAt(0);
                    }
                    else{
                        value = null;
                    }
                }
				return ComparatorUtils.equals(object, value);
			case NOT_EQUAL :
                if(value instanceof FArray){
                    FArray fArray = (FArray) value;
                    if(fArray.length() > 0){
                        value = ((FArray)value).elementAt(0);
                    }
                    else{
                        value = null;
                    }
                }
				return !ComparatorUtils.equals(object, value);
			case GREATER_THAN :
				// The ordering operators rely entirely on ComparatorUtils.compare and get no array
				// handling.
				return ComparatorUtils.compare(object, value) > 0;
			case GREATER_THAN_OR_EQUAL :
				return ComparatorUtils.compare(object, value) >= 0;
			case LESS_THAN :
				return ComparatorUtils.compare(object, value) < 0;
			case LESS_THAN_OR_EQUAL :
				return ComparatorUtils.compare(object, value) <= 0;
			case BEGINS_WITH :
				if (object == null || value == null) {
					return false;
				} else {
					// The string operators compare toString forms, so the number 123 begins with
					// "12".
					String obj = object.toString();
					String val = value.toString();
					return obj.startsWith(val);

				}
			case NOT_BEGIN_WITH :
				if (object == null || value == null) {
					return false;
				} else {
					String obj = object.toString();
					String val = value.toString();
					return !obj.startsWith(val);
				}

			case ENDS_WITH :
				if (object == null || value == null) {
					return false;
				} else {
					String obj = object.toString();
					String val = value.toString();
					return obj.endsWith(val);
				}
			case NOT_END_WITH :
				if (object == null || value == null) {
					return false;
				} else {
					String obj = object.toString();
					String val = value.toString();
					return !obj.endsWith(val);
				}
			case CONTAINS :
				if (object == null || value == null) {
					return false;
				} else {
					String obj = object.toString();
					String val = value.toString();
					return obj.indexOf(val) != -1;
				}
			case NOT_CONTAIN:
				if (object == null || value == null) {
					return false;
				} else {
					String obj = object.toString();
					String val = value.toString();
					return obj.indexOf(val) == -1;
				}

			case IN :
                // An array value matches when any element equals the candidate. If none does,
                // control falls through to the String check below, which returns false because the
                // value is not a String.
                if (value instanceof FArray) {
                    FArray oa = (FArray) value;
                    int len = oa.length();
                    for (int i=0; i<len; i++) {
                        if (ComparatorUtils.equals(object, oa.elementAt(i))) {
                            return true;
                        }
                    }
                }
				if (object == null || value == null) {
					return false;
				} else {
					// A string value is a comma-separated list with each item trimmed: candidate
					// "b" against "a, b ,c" tests "a", "b" and "c" and returns true. Here both
					// sides must be Strings.
					if (object instanceof String && value instanceof String) {
						String val = value.toString();
						String[] values;
						values = val.split(",");

						for (int i = 0; i < values.length; i++) {

							String tmpValue = values[i].trim();
							if (ComparatorUtils.equals(object, tmpValue)) {
								return true;
							}
						}
						return false;
					} else {
						return false;
					}

				}
			case NOT_IN :
                // With an array value the result is true exactly when no element equals the
                // candidate, so an empty array gives true.
                if (value instanceof FArray) {
                    FArray oa = (FArray) value;
                    int len = oa.length();
                    for (int i=0; i<len; i++) {
                        if (ComparatorUtils.equals(object, oa.elementAt(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                if (object == null || value == null) {
					return false;
				} else {
					// Unlike IN, the candidate need not be a String; the value's toString is split
					// on commas and each trimmed item is compared with ComparatorUtils.equals.
					String val = value.toString();
					String[] values;
					values = val.split(",");

					for (int i = 0; i < values.length; i++) {

						String tmpValue = values[i].trim();
						if (ComparatorUtils.equals(object, tmpValue)) {
							return false;
						}
					}
					return true;
				}
			// An unknown operator code accepts every candidate.
			default :
				return true;
		}
	}

    public void readXML(Element element) {
        String tmpVal;

        // A missing op attribute keeps the current operator; a non-numeric one throws
        // NumberFormatException.
        if ((tmpVal = BaseUtils.getAttrValue(element, "op")) != null) {
            this.setOp(Integer.parseInt(tmpVal));
        }

        NodeList nodeList = element.getChildNodes();
        // Each recognized child element calls setValue, so when several are present the last one
        // wins; other elements are skipped.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element tmpElem = (Element)node;
                String name = tmpElem.getNodeName();
                if (name.equals("ColumnRow")) {
                    // A missing column or row attribute defaults to 0.
                    int col = 0;
                    int row = 0;

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "column")) != null) {
                        col = Integer.parseInt(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "row")) != null) {
                        row = Integer.parseInt(tmpVal);
                    }

                    this.setValue(ColumnRow.valueOf(col, row));
                } else if (name.equals("AnDSColumn")) {
                    AnDSColumn anDS = new AnDSColumn();
                    anDS.readXML(tmpElem);
                    this.setValue(anDS);
                } else if ("Parameter".equals(name)) {
                    this.setValue(ReportXMLUtils.readParameter(tmpElem));
                } else if ("Object".equals(name) || "O".equals(name)) {
                    this.setValue(ReportXMLUtils.readObject(tmpElem));
                }
            }
        }
    }


    public void writeXML(PrintWriter writer) {
        writer.println("<" + Compare.XML_TAG + " op=\"" + getOp() + "\">");
        Object value = getValue();
        // ColumnRow is written inline with the column and row attributes that readXML parses; the
        // other kinds of value are passed to their own writers.
        if (value instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow)value;
            writer.println("<ColumnRow column=\"" + cr.getColumn() + "\""
                    + " row=\"" + cr.getRow() + "\"/>");
        } else if (value instanceof Parameter) {
            ReportXMLUtils.writeParameter(writer, (Parameter)value);
        } else if (value instanceof AnDSColumn) {
            ((AnDSColumn)value).writeXML(writer);
        } else {
            ReportXMLUtils.writeObject(writer, getValue());
        }
        writer.println("</" + Compare.XML_TAG + ">");
    }

	/**
	 * Object.clone copies fields shallowly, so the clone shares the same value object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}


}
