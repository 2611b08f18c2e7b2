/*
 * Writes a report as a template through IOHelper, either to the exporter's output stream or, when
 * only a file was given, to that file.
 */
package com.fr.report.io;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.core.IOHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TemplateExporter extends AbstractExporter  {
	private File file;
	
    public TemplateExporter() {}
    
    public TemplateExporter(File file) throws FileNotFoundException {
    	// The file must already exist; otherwise a FileNotFoundException with no message is
    	// thrown.
    	if (!file.exists()) {
    		throw new FileNotFoundException();
    	}
    	this.file = file;
    }

    public TemplateExporter(OutputStream outputStream) {
        super(outputStream);
    }

    public void exportReport(Report report) throws Exception {
        OutputStream out = getOutputStream();
        boolean isFileOS = false;
    	// Buffering in memory means the file is opened only after IOHelper finishes, so a failed
    	// export leaves the file untouched.
    	if (out == null && file != null) {
    		isFileOS = true;
    		out = new ByteArrayOutputStream();
    	}
    	
        IOHelper.exportReport(report, out);

        // Without an output stream the buffered template goes to the file.
        if (isFileOS) {
        	ByteArrayOutputStream bout = (ByteArrayOutputStream)out;
        	bout.flush();
        	FileOutputStream fos = new FileOutputStream(file);
        	try {
        		bout.writeTo(fos);
        	} finally {
        		// Closed in finally so the file handle is released even if writing fails.
        		fos.close();
        	}
        	bout.close();
        }
    }

    public void exportWorkBook(WorkBook workBook) throws Exception {
        exportReport(workBook);
    }
}
