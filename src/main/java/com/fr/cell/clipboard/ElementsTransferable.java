package com.fr.cell.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板的内容: 复制的单元格或悬浮元素(CellElementsClip, FloatElementsClip), 以及它们的文本形式.
 * Text is offered under the string flavor and can be pasted into other programs; the element
 * clips are offered under a flavor that only this program reads.
 */
public class ElementsTransferable implements Transferable, ClipboardOwner {

    /**
     * A JVM-local flavor passes the object itself within this JVM, so other programs never receive
     * it.
     */
    private static final DataFlavor ElementsFlavor =
            new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object", "Elements");

    private List objectList = new ArrayList();

    public ElementsTransferable() {
    }

    /**
     * 增加一个内容. A String is the text form; any other object is an element clip.
     */
    public void addObject(Object object) {
        objectList.add(object);
    }

    /**
     * 返回第一个内容, 没有内容时返回null.
     */
    public Object getFirstObject() {
        if (objectList.isEmpty()) {
            return null;
        }
        return objectList.get(0);
    }

    public DataFlavor[] getTransferDataFlavors() {
        List flavorList = new ArrayList();
        for (int i = 0; i < objectList.size(); i++) {
            // Each distinct flavor is listed once, in order of first appearance. With no objects
            // the array is empty.
            DataFlavor flavor = objectList.get(i) instanceof String ? DataFlavor.stringFlavor : ElementsFlavor;
            if (!flavorList.contains(flavor)) {
                flavorList.add(flavor);
            }
        }
        return (DataFlavor[]) flavorList.toArray(new DataFlavor[flavorList.size()]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        DataFlavor[] flavors = getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The string flavor gives the first String; the element flavor gives the first object that
     * is not a String.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        boolean wantString = DataFlavor.stringFlavor.equals(flavor);
        // Any other flavor is refused before the list is searched.
        if (!wantString && !ElementsFlavor.equals(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        for (int i = 0; i < objectList.size(); i++) {
            Object object = objectList.get(i);
            // Returns the first object of the requested kind; later objects of the same kind are
            // never returned.
            if ((object instanceof String) == wantString) {
                return object;
            }
        }
        // Reached when the flavor is known but no object of that kind was added.
        throw new UnsupportedFlavorException(flavor);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * 从剪贴板内容中取出单元格或悬浮元素(非字符串)的内容.
     *
     * @param transferable 剪贴板内容
     * @return CellElementsClip或者FloatElementsClip
     * @throws Exception 内容中没有这样的数据时
     */
    public static Object getElementNotStringTransderData(Transferable transferable) throws Exception {
        // Throws when the transferable lacks the element flavor, for example text copied from
        // another program.
        return transferable.getTransferData(ElementsFlavor);
    }
}
