/*
 * Builds a Report from a template read from an input stream, handing parsing to IOHelper along
 * with optional parameter values and an XML encoding.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class TemplateImporter extends AbstractImporter {
    public TemplateImporter(File xmlFile) throws FileNotFoundException {
        // The file is opened at construction, which throws if it cannot be opened.
        this(new FileInputStream(xmlFile));
    }

    public TemplateImporter(InputStream inputStream) {
        super(inputStream);
    }

    public Report generateReport() throws Exception {
        return generateReport(null);
    }

    public Report generateReport(Map parameterNameValues) throws Exception {
        return IOHelper.generateReport(parameterNameValues, getInputStream());
    }

    public Report generateReport(Map parameterNameValues, String xmlEncode) throws Exception {
        return IOHelper.generateReport(parameterNameValues, getInputStream(), xmlEncode);
    }

    public WorkBook generateWorkBook() throws Exception {
        // The cast throws ClassCastException when the template does not produce a WorkBook.
        return (WorkBook) generateReport();
    }
}
