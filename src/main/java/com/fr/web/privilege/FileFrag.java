/*
 * Pairs a path with a directory flag as a small XML-persistable form of FileNode. Equality
 * compares both path and flag, and FileFragList uses it to skip duplicates.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.dav.FileNode;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * FileNode 的简化类, 目录树结构，每个目录节点对应一个FileFrag
 */
public class FileFrag implements XMLable {

    private String path;

    // 是否为目录
    private boolean isDir = false;

    public FileFrag() {

    }

    public FileFrag(String path, boolean isDir) {
        this.path = path;
        this.isDir = isDir;
    }

    public String getPath() {
        return path;
    }

    // treenode对应的文件(目录)的path
    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDir() {
        return isDir;
    }

    // treenode对应的文件是否是目录
    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }
    
    /**
     * Builds a FileNode with the same path and directory flag.
     */
    public FileNode toFileNode(){
    	return new FileNode(path, isDir);
    }

    public void readXML(Element element) {
        String tmpValue;
        if ((tmpValue = BaseUtils.getAttrValue(element, "path")) != null) {
            setPath(tmpValue);
        }
        // Boolean.valueOf yields true only for "true" in any letter case, and false for any other
        // text; a missing attribute leaves the flag unchanged.
        if ((tmpValue = BaseUtils.getAttrValue(element, "isDir")) != null) {
            setDir(Boolean.valueOf(tmpValue).booleanValue());
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.print("<FileFrag path=\"" + BaseXMLUtils.xmlAttrEncode(getPath()) + "\"");
        // The isDir attribute is written only when true; readXML depends on the false default of a
        // fresh instance for the other case.
        if (isDir()) {
            writer.print(" isDir=\"true\"");
        }

        writer.println(" />");
    }

    public Object clone() throws CloneNotSupportedException {
    	 FileFrag fc = (FileFrag) super.clone();
         return fc;
    }
    
    public boolean equals(Object obj) {
    	if (obj == null || !(obj instanceof FileFrag)){
    		return false;
    	}
    	FileFrag tmpFF = (FileFrag) obj;
    	// A file and a directory with the same path, such as a/b, are not equal.
    	return tmpFF.isDir == isDir && tmpFF.getPath().equals(getPath());
    }
    
    public String toString(){
    	// A directory prints with a suffix, for example reports[Dir], and a file prints its path
    	// alone.
    	return new StringBuffer().append(path).append(isDir? "[Dir]" : "").toString();
    }
}
