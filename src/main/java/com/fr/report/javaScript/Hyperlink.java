package com.fr.report.javaScript;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p/>
 * Title: FineReport
 * <p/>
 */

public interface Hyperlink extends JavaScript {
    /**
     * AbstractHyperlink turns createURL's result into the navigation statement.
     */
    public String getTargetFrame();

    public String createURL(HttpServletRequest req, List parameterList);

    /**
     * return the value of property 'features'.
     *
     * @return the value of property 'features'.
     */
    public String getFeatures();

    /**
     * 克隆方法.
     * @return 克隆对象.
     */
	public Object clone() throws CloneNotSupportedException;
}
