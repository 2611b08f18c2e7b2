package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次上传的所有文件, 按表单里的顺序.
 */
public class SmartFiles {

    private List fileList = new ArrayList();

    SmartFiles() {
    }

    /**
     * Files stay in the order added. A null file is not checked.
     */
    void addFile(SmartFile file) {
        fileList.add(file);
    }

    /**
     * @return 文件个数
     */
    public int getCount() {
        return fileList.size();
    }

    /**
     * @param index 序号, 从0开始
     * @return 文件
     */
    public SmartFile getFile(int index) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return (SmartFile) fileList.get(index);
    }
}
