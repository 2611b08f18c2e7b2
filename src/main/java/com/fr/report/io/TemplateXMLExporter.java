/*
 * Exposes only the stream constructor; all export behavior is inherited.
 */
package com.fr.report.io;

import java.io.OutputStream;

public class TemplateXMLExporter extends TemplateExporter {
	
	public TemplateXMLExporter(OutputStream outputStream) {
		super(outputStream);
	}
	
}
