package com.fr.base.dav;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * File nodes in report server env.
 */
public class FileNode implements Serializable, Cloneable {

    protected boolean isDirectory;
    protected String envPath;
    protected String lock;

    public FileNode() {
    }

    public FileNode(String envPath, boolean isDirectory) {
        this.envPath = envPath;
        this.isDirectory = isDirectory;
    }

    /**
     * Return the short name of this node in Env.
     * @return   name.
     */
    public String getName() {
        // Returns the part after the last slash, e.g. "a/b/c.cpt" gives "c.cpt". A path with no
        // slash is returned whole.
        if (envPath == null) {
            return null;
        }

        int idx = envPath.lastIndexOf("/");
        if (idx < 0) {
            return envPath;
        }
        return envPath.substring(idx + 1);
    }


    /**
     * judge whether is directory.
     * @return if directory
     */
    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * reset whether is directory.
     * @param directory  this node is directory.
     */
    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    /**
     * get the path in report server for the file.
     * @return the path in report server for the file.
     */
    public String getEnvPath() {
        return envPath;
    }

    /**
     * Reset path in report server for the file.
     * @param  envPath path in report server for the file.
     */
    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }

    /**
     * get who lock this file.
     * @return user name.
     */
    public String getLock() {
        return lock;
    }

    /**
     * Reset who lock this file.
     * @param lock user name
     */
    public void setLock(String lock) {
        this.lock = lock;
    }


    /**
     * get the path of parent folder.
     * @return path in report server for the parent folder.
     */
    public String getParent() {
        // Returns the text before the last slash, e.g. "a/b/c.cpt" gives "a/b". A path with no
        // slash makes substring(0, -1) throw, and a null path throws as well.
        int index = envPath.lastIndexOf("/");
        return envPath.substring(0, index);
    }

    /**
     * Equality compares the directory flag, path and lock holder. hashCode is not overridden, so
     * equal nodes can hash differently.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof FileNode)) {
            return false;
        }
        return ((FileNode) obj).isDirectory == this.isDirectory &&
                ComparatorUtils.equals(((FileNode) obj).envPath, this.envPath) &&
                ComparatorUtils.equals(((FileNode) obj).lock, this.lock);
    }

    /**
     * Only the attributes that are present are applied, so missing ones keep their current values.
     * Any isDir text other than "true" ignoring case reads as false.
     */
    public void readXML(Element element) {
        String tmpVal;

        if ((tmpVal = BaseUtils.getAttrValue(element, "isDir")) != null) {
            setDirectory(Boolean.valueOf(tmpVal).booleanValue());
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "envPath")) != null) {
            setEnvPath(tmpVal);
        }
        if ((tmpVal = BaseUtils.getAttrValue(element, "lock")) != null) {
            setLock(tmpVal);
        }
    }

    /**
     * The lock attribute is written only when set, matching readXML, which leaves lock unchanged
     * when it is absent.
     */
    public void writeXML(PrintWriter writer) {
        writer.print("<Node");

        writer.print(" isDir=\"" + isDirectory() + "\"");
        writer.print(" envPath=\"" + BaseXMLUtils.xmlAttrEncode(getEnvPath()) + "\"");
        if (getLock() != null) {
            writer.print(" lock=\"" + BaseXMLUtils.xmlAttrEncode(getLock()) + "\"");
        }
        writer.println(" />");
    }

    public String toString() {
        // For a null path, string concatenation makes the name the text "null" when a lock is
        // appended.
        String str = getName();
        if (lock != null) {
            str += ("(locked by " + lock + ")");
        }
        return str;
    }
}
