package com.fr.base.core;

import java.io.PrintWriter;

/**
 * Appends content to a writer it does not own.
 */
public interface XMLFileWriter {

    /**
     * 把内容写(append)到参数writer
     *
     * @param writer 输出
     */
    public void writeFileContent(PrintWriter writer);
}
