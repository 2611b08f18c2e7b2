package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.report.Report;

import java.util.Map;

/**
 * Submits the data filled into a report, for example into a database.
 * 
 * @see com.fr.report.ReportWriteAttr#submit(Report, Map)
 */
public interface Submiter extends XMLable {

    /**
     * Submits the data of the report.
     *
     * @param report    the report filled by the user.
     * @param extraInfo extra information given with the submit.
     * @throws Exception when the submit fails.
     */
    public void execute(Report report, Map extraInfo) throws Exception;
}
