/*
 * Builds data objects from XML elements and writes them back as XML: database connections, table
 * data, dictionaries, comparators, conditions and data functions. Each read method takes the
 * element's "class" attribute and matches its suffix against known names, including older names,
 * to pick a concrete class. Any other name is loaded by reflection, and the element is then passed
 * to the new object's readXML. Each write method emits an opening tag that carries the object's
 * runtime class name, so the matching read method can rebuild it, and then lets the object write
 * its own body. Old LineJoinCondition elements are converted into a ListCondition of
 * JoinConditions.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ClassComparator;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.Condition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.define.SelectionColumn;
import com.fr.data.impl.C3P0Database;
import com.fr.data.impl.Connection;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.DirectoryConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.LogTableData;
import com.fr.data.impl.MapDictionary;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.NameDictionary;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.ProxoolDatabase;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.report.cellElement.Formula;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.util.Comparator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data工具类，它主要抽取数据中的一些常用功能，如读取和写入XML
 */

public class DataXMLUtils {
  
	/**
	 * Every member is static, and the private constructor keeps the class from being instantiated.
	 */
	private DataXMLUtils() {
	}
	
	/**
	 * 读取function
	 * @param tmpVal function名称
	 */
	public static DataFunction readXMLDataFunction(String tmpVal){
		// Applied in this order, a name in the com.fr.data.function package is first rewritten to
		// com.fr.data.impl.function and then to com.fr.data.util.function, so names in both older
		// packages end up in the current one; swapping the two lines would leave the first kind at
		// impl.function.
		tmpVal = Utils.replaceAllString(tmpVal, "com.fr.data.function", "com.fr.data.impl.function");
		tmpVal = Utils.replaceAllString(tmpVal, "com.fr.data.impl.function", "com.fr.data.util.function");
		try {
            // The named class needs a public no-arg constructor and must implement DataFunction; a
            // failed cast is also caught below as an Exception.
            return (DataFunction) FRCoreContext.classForName(tmpVal).newInstance();
        } catch (Exception exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
        // Any failure, such as an unknown class, a failed instantiation or a wrong type, is logged
        // and yields a NoneFunction rather than null.
        return new NoneFunction();
	}
	
    /**
     *读取XML的Connection的子类
     * @param element  Connection的Element
     */
    public static Connection readXMLConnection(Element element) {
    	// Stays null, and is returned as null, when the class attribute is missing or reflective
    	// loading fails.
    	Connection connection = null;
        // <Connection class="com.fr.data.impl.JDBCDatabaseConnection">
    	String tmpVal;
    	// Without a class attribute no object is created and the element's content is not read.
    	if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
    		//JDBC数据库连接
    		if (tmpVal.endsWith(".JDBCDatabase")) {
                connection = new JDBCDatabaseConnection();
    		//JNDI数据库连接
            } else if (tmpVal.endsWith(".JNDIDatabase")) {
                connection = new JNDIDatabaseConnection();
            //c3p0数据库连接
            } else if (tmpVal.endsWith(".C3P0Database")) {
                connection = new C3P0Database();
            //Proxool 数据库连接	
            } else if (tmpVal.endsWith(".ProxoolDatabase")) {
                connection = new ProxoolDatabase();
            //命名数据库连接
            } else if (tmpVal.endsWith(".NameDatabase"))	{
                connection = new NameDatabaseConnection();
            //文本连接
            } else if (tmpVal.endsWith(".DirectoryConnection") || tmpVal.endsWith(".TextDatasource")){
            	// Both the ".DirectoryConnection" and the ".TextDatasource" suffixes produce a
            	// DirectoryConnection.
            	connection = new DirectoryConnection();
    		} else {
                try{
                    // Any name not matched above must name a Connection class with a public no-arg
                    // constructor.
                    connection = (Connection)FRCoreContext.classForName(tmpVal).newInstance();
                } catch (Exception exp){
                    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                }
            }
			//读取连接的属性
    		if (connection != null) {
                // The connection reads its own settings from the same element that carried the
                // class attribute.
                connection.readXML(element);
            }
        }
        return connection;
    }
    
    /**
     * 将设置写入XML
     */
    public static void writeXMLConnection(PrintWriter writer, Connection connection){
    	// A null name means no name attribute is written.
    	writeXMLConnection(writer, connection, null);
    }

    /**
     * 将设置写入XML, 指定name
     */
    public static void writeXMLConnection(PrintWriter writer, Connection connection, String name){
        // A null connection writes nothing at all, not even an empty tag.
        if (connection == null){
        	return;
        }
        writer.print("<Connection");
        if (name != null) {
        	// Only the name is passed through xmlAttrEncode before it goes inside the quoted
        	// attribute.
        	writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        // The full runtime class name is written; reading com.fr.data.impl.NameDatabaseConnection
        // back does not match the ".NameDatabase" suffix, so that class is rebuilt through
        // classForName.
        writer.print(connection.getClass().getName());
        writer.println("\">");
        connection.writeXML(writer);
        // The closing tag is printed without a line break, while writeXMLTableData ends its tag
        // with println.
        writer.print("</Connection>");
    }
  
    /**
     * 读取XML的TableData的子类
     * @param element  tableData的Element
     */
    public static TableData readXMLTableData(Element element) {
      TableData tableData = null;
      //<TableData name="xxx" class="com.fr.data.impl.DBTableData">
      String tmpVal;
      if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
    	  //DB TableData
          if (tmpVal.endsWith(".DBTableData") || tmpVal.endsWith(".JDBCTableData") || tmpVal.equals("JDBCTableData")) {
            tableData = new DBTableData();
          } else if (tmpVal.endsWith(".LogTableData")) {
        	//log TableData
            tableData = new LogTableData();
          } else if (tmpVal.endsWith(".EmbeddedTableData")) {
            tableData = new EmbeddedTableData();
          } else if (tmpVal.endsWith(".NameTableData")) {
            tableData = new NameTableData();
          } else {
            try {
              // On failure tableData stays null, so null is returned and readXML is skipped.
              tableData = (TableData)(FRCoreContext.classForName(tmpVal).newInstance());
            } catch (Exception exp) {
              FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            }
          }
          //读取TableData的属性
          if (tableData != null) {
            // The table data reads its own body from the same element.
            tableData.readXML(element);
          }
      }
      return tableData;
    }
    
    /**
     * 将设置写入XML
     */
    public static void writeXMLTableData(PrintWriter writer, TableData tableData) {
    	writeXMLTableData(writer, tableData, null);
    }
    
    /**
     * 将设置写入XML, 指定名字
     */
    public static void writeXMLTableData(PrintWriter writer, TableData tableData, String name){
        // A null table data writes nothing.
        if (tableData == null){
        	return;
        }       
        writer.print("<TableData");
        if (name != null) {
        	writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        // The class attribute holds the runtime class name that readXMLTableData resolves when
        // reading.
        writer.print(tableData.getClass().getName());
        writer.println("\">");
        tableData.writeXML(writer);
        // This element name must match the one written at the start of the method.
        writer.println("</TableData>");
    } 

    
    /**
     * 读取XML的Dictionary的子类
     * @param element Dictionary的Element
     */
    public static Dictionary readXMLDictionary(Element element) {
      // Stays null when the class attribute is missing or loading fails; unlike readDictionary,
      // there is no fallback here.
      Dictionary dict = null;
      // <Dictionary name="xxx" class="com.fr.data.impl.TableDataDictionary">
      String tmpVal;
      if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
        //TableData的DataSource
        if (tmpVal.endsWith(".TableDataDictionary")) {
          dict = new TableDataDictionary();
        } else if (tmpVal.endsWith(".DatabaseDictionary")) {
        //JDBCData的DataSource
          dict = new DatabaseDictionary();
        //Map的DataSource
        } else if (tmpVal.endsWith(".MapDictionary")) {
          dict = new MapDictionary();
        //命名的DataSource
        } else if (tmpVal.endsWith(".NameDictionary")) {
          dict = new NameDictionary();
        //定制的DataSource
        } else if (tmpVal.endsWith(".CustomDictionary")) {
          dict = new CustomDictionary();
        } else {
          // Any other name is loaded reflectively and cast to Dictionary; a failure is logged and
          // leaves dict null.
          try {
        	//其它数据源
            dict = (Dictionary)(FRCoreContext.classForName(tmpVal).newInstance());
          } catch (Exception exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
          }
        }

        if (dict != null) {
          // The dictionary reads its settings from the same element.
          dict.readXML(element);
        }
      }
      return dict;
    }
 
    /**
     * 将设置写入XML
     */
    public static void writeXMLDictionary(PrintWriter writer, Dictionary dict){
    	// A null name writes no name attribute.
    	writeXMLDictionary(writer, dict, null);
    }

    /**
     * 将设置写入XML， 指定名称
     */
    public static void writeXMLDictionary(PrintWriter writer, Dictionary dict, String name){
      // A null dictionary produces no output.
      if (dict == null){
      	return;
      }
      writer.print("<Dictionary");
      if (name != null) {
    	  writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
      }
      writer.print(" class=\"");
      writer.print(dict.getClass().getName());
      writer.println("\">");
      dict.writeXML(writer);
      // The closing tag pairs with the "<Dictionary" opening printed above.
      writer.println("</Dictionary>");
    }
    
    /**
     * 读取Dict的子类
     */
    public static Dictionary readDictionary(Element element) {
        // Reads the <Dict> element form, mapping several older Map and Dict class names onto the
        // current dictionary classes.
        Dictionary dict = null;
        // <Dict class="com.fr.data.impl.TableDataDict">
        String tmpVal;
        // With a class attribute present, dict is never null below, because reflective failure
        // falls back to a MapDictionary.
        if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
    		//JDBCData的DataSource
            if (tmpVal.endsWith(".DBDict") || tmpVal.endsWith(".DBMap") || tmpVal.endsWith(".JDBCMap") ||
            	tmpVal.endsWith(".SimpleDBMap")) {
        		// Four old database-backed names, namely DBDict, DBMap, JDBCMap and SimpleDBMap,
        		// all become a DatabaseDictionary.
        		dict = new DatabaseDictionary();
        	//定制的DataSource
        	} else if (tmpVal.endsWith(".CustomDictionary") || tmpVal.endsWith(".CustomDict") ||
        			   tmpVal.endsWith(".CustomMap")|| tmpVal.endsWith(".ListMap")){
    		    // Custom, CustomDict, CustomMap and ListMap names become a CustomDictionary.
    		    dict = new CustomDictionary();
    		//TableData的DataSource
        	} else if (tmpVal.endsWith(".TableDataDict") || tmpVal.endsWith(".TableDataMap")){
        		// Old table-data dictionary names become a TableDataDictionary.
        		dict = new TableDataDictionary();
        	//命名的DataSource
        	} else if (tmpVal.endsWith(".NameDict") || tmpVal.endsWith(".NameMap")){
        		// Old named dictionary names become a NameDictionary.
        		dict = new NameDictionary();
            } else {
                try{
                	//其它的DataSource
                	   dict = (Dictionary)(FRCoreContext.classForName(tmpVal).newInstance());
                } catch (Exception exp){
                    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                    // A failed load or cast still yields a usable MapDictionary, so the readXML
                    // call below does not meet a null.
                    dict = new MapDictionary();
                }
            }
            // The fallback MapDictionary is also filled from this element.
            dict.readXML(element);
        }
        return dict;
    }
 
    /**
     * 写入Dict的子类
     */
    public static void writeDictionary(PrintWriter writer, Dictionary dict){
    	// Writes with no name attribute.
    	writeDictionary(writer, dict, null);
    }

    /**
     * 写入Dict的子类
     */
    public static void writeDictionary(PrintWriter writer, Dictionary dict, String name){
        // There is no null check here: dict must be non-null, or getClass throws a
        // NullPointerException after "<Dict" has already been printed.
        writer.print("<Dict");
        if (name != null) {
        	writer.print(" name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"");
        }
        writer.print(" class=\"");
        writer.print(dict.getClass().getName());
        writer.println("\">");
        dict.writeXML(writer);
        // The <Dict> element written here is the form readDictionary reads.
        writer.print("</Dict>");
    }
	
    /**
     * 读取XML到Comparator的子类
     */	
	public static Comparator readXMLComparator(Element element) {
		// Null is returned when the class attribute is absent or loading fails.
		Comparator comparator = null;
		// <Comparator class="com.fr.base.ClassComparator">
		String tmpVal;
		if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
			// Only ClassComparator is created directly; every other name goes through reflection.
			if (tmpVal.endsWith(".ClassComparator")) {
				comparator = new ClassComparator();
			} else {
				try {
					comparator = (Comparator) FRCoreContext.classForName(tmpVal).newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
				}
			}
			// Only comparators that implement XMLable read settings from the element; any other
			// comparator is used as built by its no-arg constructor.
			if(comparator instanceof XMLable) {
				((XMLable)comparator).readXML(element);
			}
		}
		return comparator;
	}
	
    /**
     * 将Comparator写入XML
     */	 
    public static void writeXMLComparator(PrintWriter writer, Comparator comparator) {
		// A null comparator writes nothing.
		if (comparator == null) {
			return;
		}
		writer.print("<Comparator");
		writer.print(" class=\"");
		writer.print(comparator.getClass().getName());
		// A comparator that is not XMLable gets an empty body between these tags.
		writer.print("\">");
		if (comparator instanceof XMLable) {
			((XMLable)comparator).writeXML(writer);
		}
		writer.print("</Comparator>");
	}

	/**
     * 读取XML到Condition的子类
     */	   
	public static Condition readXMLCondition(Element element){
		// Null is returned only when the class attribute is missing; a failed load falls back
		// below.
		Condition liteCondition = null;
		// <Condition class="com.fr.data.condition.CommonCondition">
		String tmpVal;
		if ((tmpVal = BaseUtils.getAttrValue(element, "class")) != null) {
		    //普通条件
			if (tmpVal.endsWith(".CommonCondition")) {
				liteCondition = new CommonCondition();
			// 函数条件
			} else if (tmpVal.endsWith(".FormulaCondition")){
				liteCondition = new FormulaCondition();
			// 列表条件
			} else if (tmpVal.endsWith(".ListCondition")){
				liteCondition = new ListCondition();
			// 对象条件
			} else if (tmpVal.endsWith(".ObjectCondition")){
				liteCondition = new ObjectCondition();
			} else {
				try {
					// The named class must have a public no-arg constructor and implement
					// Condition.
					Class reportClass = FRCoreContext.classForName(tmpVal);
					// 其它条件
					liteCondition = (Condition) reportClass.newInstance();
				} catch (Exception exp) {
					FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
					// A failed load or cast yields a new ListCondition instead of null, and
					// readXML below is then applied to it when it is XMLable.
					liteCondition = new ListCondition();
				}
			}
			
			// A condition that is not XMLable is returned as constructed, without reading the
			// element.
			if(liteCondition instanceof XMLable) {
				((XMLable)liteCondition).readXML(element);
			}
		}
		// Any condition returned here was chosen by the suffix of its class attribute or loaded by
		// reflection.
		return liteCondition;		
	}
	
    /**
     * 将Condition写入XML
     */		
	public static void writeXMLCondition(PrintWriter writer, Condition condition){
		// A null condition writes nothing.
		if (condition == null) {
			return;
		}
		// The runtime class name is written so that readXMLCondition can rebuild the same type.
		writer.print("<Condition" + " class=\"" + condition.getClass().getName() + "\">");
		if (condition instanceof XMLable) {
			((XMLable)condition).writeXML(writer);
		}
		// The closing tag ends with a line break, unlike writeXMLComparator.
		writer.println("</Condition>");
	}
	
	/**
     * 将LineJoinConditionList中的LineJoinCondition转化为JoinCondition
     */			
	public static Condition readOldLineJionConditionListToLiteCondition(Element element){
		// Gathers each legacy LineJoinCondition child into one ListCondition, in document order.
		ListCondition listCondition = new ListCondition();
		NodeList nodeList = element.getChildNodes();
		// Child nodes that are not elements, such as text or whitespace, and elements with other
		// names are skipped.
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
					String tmpName = tmpElem.getNodeName();
					if ("LineJoinCondition".equals(tmpName)) {
						listCondition.addJoinCondition(readOldLineJoinConditionToJoinCondition(tmpElem));
					}
				}
		}
		// Returns null rather than an empty ListCondition when no LineJoinCondition child was
		// found.
		if(listCondition.getJoinConditionCount()>0) {
            return listCondition;
        }
        return null;
	}
	
	/**
     * 将LineJoinCondition转化为JoinCondition, 包括简单的和函数两种
     */	
	private static JoinCondition readOldLineJoinConditionToJoinCondition(Element element) {
		// Converts one legacy element into a JoinCondition, with a FormulaCondition when type is 1
		// and a CommonCondition otherwise.
		JoinCondition newJoinCondition = new JoinCondition();
		String tmpVal;
		// E.g.: <LineJoinCondition join="0"/>
		if ((tmpVal = BaseUtils.getAttrValue(element, "join")) != null) {
			// A join value that is not an integer throws a NumberFormatException out of this
			// method.
			newJoinCondition.setJoin(Integer.parseInt(tmpVal));
		}
		// Each of these stays null when its child element is absent, and a repeated child
		// overwrites the earlier value.
		SelectionColumn selectionColumn = null;
		Compare condition = null;
		Formula formula = null;
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tmpNodeName = tmpElem.getNodeName();
				// E.g.: <SelectionColumn name="contractamount"/>
				if (tmpNodeName.equals("SelectionColumn")) {
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
						// A SelectionColumn child without a name attribute leaves selectionColumn
						// null.
						selectionColumn = new SelectionColumn(tmpVal);
					}
				// E.g.: <Condition class="com.fr.data.condition.CompareInt">
				} else if (tmpNodeName.equals("Condition")) {//CompareInt应该可以映射到普通条件上的
					// The Compare is filled from the legacy Condition element through readXML,
					// whatever class that element's class attribute names.
					condition = new Compare(0, "");
					condition.readXML(tmpElem);
				} else if (tmpNodeName.equals("Formula")) {
					// The formula text is the element's text content.
					formula = new Formula(BaseUtils.getElementValue(tmpElem));
				}
			}
		}
		//-----这里开始转换，获得Formula转换为FormulaCondition
		//-----没有Formula则转化为CommonCondition
		///连接类型 0：Common条件 1：Formula
		if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
            //函数条件
            if (Integer.parseInt(tmpVal) == 1) {
                // A type of 1 makes a FormulaCondition, whose formula may be null when there was
                // no Formula child.
                FormulaCondition formulaCondition = new FormulaCondition();
                formulaCondition.setFormula(formula);
                newJoinCondition.setCondition(formulaCondition);
            //普通条件
            } else {
            	// Any other integer type, for example 0 or 2, makes a CommonCondition on the
            	// selected column.
            	CommonCondition commonCondition = new CommonCondition();
                if(selectionColumn!= null) {
                    commonCondition.setColumnName(selectionColumn.getName());
                }
                // The compare may be null when the legacy element had no Condition child.
                commonCondition.setCompare(condition);
                newJoinCondition.setCondition(commonCondition);
            }
        } else {
        	//没有type属性，也当成普通条件
        	CommonCondition commonCondition = new CommonCondition();
        	// A missing type attribute gives the same result as type 0.
        	if (selectionColumn != null){
        		commonCondition.setColumnName(selectionColumn.getName());
        	}
        	commonCondition.setCompare(condition);
        	newJoinCondition.setCondition(commonCondition);
        }
		
		// The join value from the join attribute and the chosen condition are both set on this
		// JoinCondition.
		return newJoinCondition;
	}

}
