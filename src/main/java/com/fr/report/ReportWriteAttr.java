package com.fr.report;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.core.FormException;
import com.fr.report.javaScript.NameJavaScriptGroup;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.ClassSubmiter;
import com.fr.report.write.FreeSQLSubmiter;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class ReportWriteAttr holds the submiters, value verifiers and links used when writing a report.
 *
 */
public class ReportWriteAttr implements Cloneable, Serializable {
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";

    /**
     * The submiter name list
     */
    private List submiterNameList = new ArrayList();

    /**
     * the submiter list
     */
    private List submiterList = new ArrayList();

    /**
     * the valueVerifier list
     */
    private List valueVerifierList = new ArrayList();

    /**
     * The linked javascripts and hyperlinks.
     */
    private NameJavaScriptGroup links;

    /**
     * return the submiter number
     *
     * @return the submiter number
     */
    public int getSubmiterCount() {
        return submiterList.size();
    }

    /**
     * return the submiter at the special position.
     *
     * @param index ,the special position giving.
     * @return the indexth submiter
     */
    public Submiter getSubmiter(int index) {
        return (Submiter) submiterList.get(index);
    }

    /**
     * add a submiter in the end position of list.
     *
     * @param submiter The submiter to be added.
     */
    public void addSubmiter(Submiter submiter) {
        // The name list runs parallel to the submiter list, index for index. Every add and clear
        // must touch both, so an unnamed submiter gets "".
        submiterList.add(submiter);
        submiterNameList.add("");
    }

    /**
     * add a named submiter
     *
     * @param name     the name of the submiter
     * @param submiter The submiter to be added.
     */
    public void addSubmiter(String name, Submiter submiter) {
        submiterList.add(submiter);
        submiterNameList.add(name);
    }

    /**
     * clear submiter list
     */
    public void clearSubmiters() {
        submiterList.clear();
        submiterNameList.clear();
    }

    /**
     * Uses the same index as getSubmiter, because the two lists stay aligned.
     */
    public String getSubmiterNameList(int index) {
        return (String) submiterNameList.get(index);
    }


    /**
     * Add a value verifier to the report,which is used for validating the datavalues when user cause a data modifiy event.
     *
     * @param valueVerifier The value verifier.
     */
    public void addValueVerifier(ValueVerifier valueVerifier) {
        valueVerifierList.add(valueVerifier);
    }

    /**
     * Remove a validate String on the report
     *
     * @param index The position of the validate string to be removed.
     */
    public void removeValueVerifier(int index) {
        // Removing an entry shifts every later verifier down one index.
        valueVerifierList.remove(index);
    }

    /**
     * Returns the count of validate strings.
     *
     * @return the validate string number.
     */
    public int getValueVerifierCount() {
        return valueVerifierList.size();
    }

    /**
     * Returns the indexth validate string.
     *
     * @param index the position of the validate string
     * @return return the validate string.
     */
    public ValueVerifier getValueVerifier(int index) {
        return (ValueVerifier) valueVerifierList.get(index);
    }

    /**
     * Clear all the validate strings in list.
     */
    public void clearValueVerifiers() {
        valueVerifierList.clear();
    }

    /**
     * Returns the linked javascripts and hyperlinks.
     *
     * @return the links
     */
    public NameJavaScriptGroup getLinks() {
        return links;
    }

    /**
     * @param links The linked javascripts and hyperlinks.
     */
    public void setLinks(NameJavaScriptGroup links) {
        this.links = links;
    }

    /**
     * Submit report,this methods will execute all the submiters in order; if one of them fails, the process stops.
     *
     * @param report    The report to be submitted.
     * @param extraInfo Extra information,maybe the user must give it according to the report's description,because the report can only deal with the user on common questions.
     * @throws FormException if report submits failure,throws the exception.
     */
    public void submit(Report report, Map extraInfo) throws FormException {
        // Submiters run in list order, and the first exception stops the loop. Submiters before
        // the failing one have already run, and nothing here undoes them. Any exception, checked
        // or unchecked, is wrapped in a FormException.
        for (int i = 0, len = submiterList.size(); i < len; i++) {
            Submiter submiter = (Submiter) submiterList.get(i);
            try {
                submiter.execute(report, extraInfo);
            } catch (Exception e) {
                throw new FormException("submiter error happens.\n" + e.getMessage(), e);
            }
        }
    }

    /**
     * Read the xml file,and consitute this ReportWriteAttr Object.
     *
     * @param element The xml Element to be readed.
     */
    public void readXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element tmpElem = (Element) node;
            String tmpName = tmpElem.getNodeName();
            String tmpVal = null;
            if ("Submiter".equals(tmpName)) {
                String classPath = null;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                    classPath = tmpVal;
                }
                if (classPath != null) {
                    String name = null;
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {//名字读取出了问题就当做以前版本处理
                        name = tmpVal;
                    }
                    if (name == null) {
                        // A Submiter that has a class but no name marks the old format. The old
                        // reader then rereads the whole parent element from its first child, and
                        // this loop stops.
                        readOld6_2rcXML(element);//是以前版本的
                        return;
                    }

                    Submiter submiter = null;
                    // Built-in types are matched by class-name suffix, so any package prefix maps
                    // to the local class. Other class names are loaded by reflection.
                    if (classPath.endsWith(".BuiltInSQLSubmiter")) {
                        submiter = new BuiltInSQLSubmiter();
                    } else if (classPath.endsWith(".FreeSQLSubmiter")) {
                        submiter = new FreeSQLSubmiter();
                    } else if (classPath.endsWith(".ClassSubmiter")) {
                        submiter = new ClassSubmiter();
                    } else {
                        try {
                            submiter = (Submiter) (FRCoreContext.classForName(classPath).newInstance());
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + classPath, e);
                        }
                    }
                    // A class that fails to load is logged and its element skipped, so one bad
                    // submiter does not abort the rest of the read.
                    if (submiter == null) {
                        continue;
                    }
                    submiter.readXML(tmpElem);
                    // The name read from the attribute keeps the name list aligned with the
                    // submiter list.
                    addSubmiter(name, submiter);
                }
            } else if ("ValueVerifier".equals(tmpName)) {
                ValueVerifier valueVerifier = new ValueVerifier();
                // The verifier is added before its fields are set. A non-numeric type makes
                // parseInt throw out of readXML, with the verifier already in the list.
                addValueVerifier(valueVerifier);
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
                    valueVerifier.setType(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    // The body is "expression,,.,,message", as writeXML produces it. Only a split
                    // into exactly two parts sets them; any other count leaves both at the
                    // verifier's defaults.
                    String[] dataVerifyArray = Utils.splitString(tmpVal, ",,.,,");
                    if (dataVerifyArray != null && dataVerifyArray.length == 2) {
                        valueVerifier.setExpression(dataVerifyArray[0]);
                        valueVerifier.setMessage(dataVerifyArray[1]);
                    }
                }
            } else if ("NameJavaScriptGroup".equals(tmpName) || "NameHyperlinkGroup".equals(tmpName)) {
                NameJavaScriptGroup g = new NameJavaScriptGroup();
                g.readXML(tmpElem);
                setLinks(g);
            } else if ("WriteSQLAttr".equals(tmpName) || "InsertAttr".equals(tmpName)) {
                // An older SQL write element becomes a built-in submiter with an empty name.
                BuiltInSQLSubmiter newBuildInSQLSubmiter = new BuiltInSQLSubmiter();
                newBuildInSQLSubmiter.readOldXML(tmpElem);
                addSubmiter(newBuildInSQLSubmiter);

            } else if ("FlowNode".equals(tmpName)) {
                // nested flow node: read its children the same way
                readXML(tmpElem);

            }
        }
    }


    public void readOld6_2rcXML(Element element) {
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element tmpElem = (Element) node;
            String tmpName = tmpElem.getNodeName();
            String tmpVal = null;
            if ("Submiter".equals(tmpName)) {
                String classPath = null;
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "class")) != null) {
                    classPath = tmpVal;
                }
                if (classPath != null) {
                    Submiter submiter = null;
                    // 前面包含BuiltInSQLSubmiter
                    if (classPath.startsWith("BuiltInSQLSubmiter")) {
                        submiter = new BuiltInSQLSubmiter();
                        if (classPath.equals("BuiltInSQLSubmiter")) {
                            addSubmiter(Inter.getLocText("RWA-BuildIn_SQL"), submiter);
                        } else {
                            // replaceAll removes every occurrence of the type text, not only the
                            // leading one.
                            addSubmiter(classPath.replaceAll("BuiltInSQLSubmiter", ""), submiter);
                        }
                    } else if (classPath.startsWith("FreeSQLSubmiter")) {
                        submiter = new FreeSQLSubmiter();
                        if (classPath.equals("FreeSQLSubmiter")) {
                            addSubmiter(Inter.getLocText("RWA-Free_SQL"), submiter);
                        } else {
                            addSubmiter(classPath.replaceAll("FreeSQLSubmiter", ""), submiter);
                        }
                    } else if (classPath.startsWith("ClassSubmiter")) {
                        submiter = new ClassSubmiter();
                        if (classPath.equals("ClassSubmiter")) {
                            addSubmiter(Inter.getLocText("RWA-Class"), submiter);
                        } else {
                            addSubmiter(classPath.replaceAll("ClassSubmiter", ""), submiter);
                        }
                    } else {
                        try {
                            //其它的未知的submiter，只能在写的地方读取时再名字来个补充
                            submiter = (Submiter) (FRCoreContext.classForName(classPath).newInstance());
                            addSubmiter(submiter);
                        } catch (Exception e) {
                            FRContext.getLogger().log(Level.SEVERE, "Load class with name: " + tmpVal, e);
                        }
                    }
                    if (submiter == null) {
                        continue;
                    }
                    // The submiter was already added above, so reading its settings into the same
                    // object updates the listed entry.
                    submiter.readXML(tmpElem);
                }
            } else if ("ValueVerifier".equals(tmpName)) {
                ValueVerifier valueVerifier = new ValueVerifier();
                addValueVerifier(valueVerifier);
                if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
                    valueVerifier.setType(Integer.parseInt(tmpVal));
                }
                if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                    String[] dataVerifyArray = Utils.splitString(tmpVal, ",,.,,");
                    if (dataVerifyArray != null && dataVerifyArray.length == 2) {
                        valueVerifier.setExpression(dataVerifyArray[0]);
                        valueVerifier.setMessage(dataVerifyArray[1]);
                    }
                }
            } else if ("NameJavaScriptGroup".equals(tmpName) || "NameHyperlinkGroup".equals(tmpName)) {
                NameJavaScriptGroup g = new NameJavaScriptGroup();
                g.readXML(tmpElem);
                setLinks(g);
            } else if ("WriteSQLAttr".equals(tmpName) || "InsertAttr".equals(tmpName)) {
                BuiltInSQLSubmiter newBuildInSQLSubmiter = new BuiltInSQLSubmiter();
                newBuildInSQLSubmiter.readOldXML(tmpElem);
                addSubmiter(newBuildInSQLSubmiter);

            } else if ("FlowNode".equals(tmpName)) {
                // nested flow node: read its children with the current format
                readXML(tmpElem);

            }
        }
    }

    /**
     * Write the ReportWriteAttr object into xml file.
     *
     * @param writer The Printer helping write the xml file.
     */
    public void writeXML(PrintWriter writer) {
        writer.println("<ReportWriteAttr>");
        for (int i = 0, submiterCount = getSubmiterCount(); i < submiterCount; i++) {
            Submiter submiter = getSubmiter(i);
            // The full class name is written, and readXML maps it back by suffix or loads it by
            // name. The name attribute is always written, even when empty, and is encoded for
            // attribute use.
            writer.print("<Submiter class=\"" + submiter.getClass().getName() + "\"" + " name=\"" + BaseXMLUtils.xmlAttrEncode(getSubmiterNameList(i).toString()));
            writer.println("\">");
            submiter.writeXML(writer);
            writer.println("</Submiter>");
        }
        for (int i = 0, valueVerifierCount = getValueVerifierCount(); i < valueVerifierCount; i++) {
            ValueVerifier valueVerifier = getValueVerifier(i);
            writer.print("<ValueVerifier type=\"" + valueVerifier.getType() + "\">");
            writer.print("<![CDATA[");
            // The separator must match the one readXML splits on, with expression first and
            // message second.
            writer.print(valueVerifier.getExpression() + ",,.,," + valueVerifier.getMessage());
            writer.print("]]>");
            writer.println("</ValueVerifier>");
        }
        // Links are optional and are written only when set.
        if (links != null) {
            links.writeXML(writer);
        }
        writer.println("</ReportWriteAttr>");
    }

    /**
     * clone自身
     *
     * @return ReportWriteAttr
     * @throws CloneNotSupportedException 不支持clone时会抛出异常
     */
    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        // Each clone gets its own lists, so adding or removing entries never touches the original.
        // Submiters and verifiers are cloned one by one, while the names list copies the same
        // strings. The links group is not cloned; super.clone leaves both objects pointing at the
        // same group.
        cloned.submiterNameList = new ArrayList(submiterNameList);
        cloned.submiterList = new ArrayList();
        for (int i = 0; i < submiterList.size(); i++) {
            cloned.submiterList.add(((Submiter) submiterList.get(i)).clone());
        }
        cloned.valueVerifierList = new ArrayList();
        for (int i = 0; i < valueVerifierList.size(); i++) {
            cloned.valueVerifierList.add(((ValueVerifier) valueVerifierList.get(i)).clone());
        }
        return cloned;
    }
}
