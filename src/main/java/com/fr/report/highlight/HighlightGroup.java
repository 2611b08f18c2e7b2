/*
 * Holds an ordered array of highlights and reads and writes it as Highlight elements inside a
 * HighlightList wrapper. A null array stands for an empty group: size reports 0, writeXML emits
 * nothing, and readXML stores null again when no highlight could be read. clone builds a new array
 * of cloned highlights, so a copy shares no highlight with the original.
 */
package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HighlightGroup implements XMLable{
    private Highlight[] highlight_array = null;

    public HighlightGroup() {
		super();
	}
    
    public HighlightGroup(Highlight[] highlight_array) {
		this.highlight_array = highlight_array;
	}
    
    public int size(){
        return highlight_array == null ? 0 : highlight_array.length;
    }

    public Highlight getHighlight(int index){
        // The index must lie between 0 and size() - 1; with a null array, any index throws
        // NullPointerException.
        return highlight_array[index];
    }

    public Object clone() throws CloneNotSupportedException{
        HighlightGroup newHighlightGroup = (HighlightGroup)super.clone();
        if(highlight_array!=null){
            newHighlightGroup.highlight_array = new Highlight[highlight_array.length];
            for(int i=0;i<newHighlightGroup.highlight_array.length;i++){
                newHighlightGroup.highlight_array[i]= (Highlight)this.getHighlight(i).clone();
            }
        }
        return newHighlightGroup;
    }


    public void writeXML(PrintWriter writer){
        if(this.size() == 0)
            return;
        writer.print("<HighlightList>");

        int size = this.size();
        for(int i=0;i<size;i++){
           Highlight highlight = this.getHighlight(i);
            ReportXMLUtils.writeHighlight(writer,highlight);
        }
        writer.print("</HighlightList>");
    }


    public void readXML(Element element){
        NodeList nodeList = element.getChildNodes();
        List list = new ArrayList();
        for(int i=0;i<nodeList.getLength();i++){
            Node node = nodeList.item(i);
            if( !(node instanceof Element))
                continue;
            Element tmpElem = (Element)node;
            String name = tmpElem.getNodeName();
            // Only Highlight children are read. Other element names, and null results from
            // ReportXMLUtils, are skipped, so the array can be shorter than the number of child
            // elements.
            if(name.equals("Highlight")){
                Highlight hl = ReportXMLUtils.readHighlight(tmpElem);
                if(hl != null) {
                    list.add(hl);
                }
            }
        }
        if(list.size() == 0) {
        	highlight_array = null;
        } else {
        	// The list is copied into a typed Highlight array of exactly its size, replacing any
        	// previous array.
        	highlight_array = (Highlight[]) list.toArray((Highlight[])new Highlight[list.size()]);
        } 
    }

}
