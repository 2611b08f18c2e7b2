/*
 * Offers TemplateImporter's file and stream constructors; every report-generating method is
 * inherited unchanged.
 */
package com.fr.report.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TemplateXMLImporter extends TemplateImporter {
	public TemplateXMLImporter(File xmlFile) throws FileNotFoundException {
		super(xmlFile);
	}

	public TemplateXMLImporter(InputStream inputStream) {
		super(inputStream);
	}
}
