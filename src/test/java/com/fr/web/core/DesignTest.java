/*
 * Plays a remote designer against a server started over a copy of the sample web application,
 * driving the design_* ops over HTTP. File listings come back as XML that DavXMLUtils turns into
 * FileNode arrays, and templates come back as XML that TemplateImporter turns into WorkBooks.
 * templates() reads a sample template, writes a new one, lists and runs it, and checks that paths
 * outside the Env are refused. previewTableData() posts a serialized DB table data and reads back
 * the embedded rows the server computed.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.FileNode;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.web.ServerTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W18: the server's Env served to a remote designer through design_* over a copy of the sample.
 */
public class DesignTest extends ServerTestSupport {

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs over a copy, so the template written in templates() never lands in the sample web
		// application itself.
		startServer(copySampleWebApp());
	}

	private static List names(FileNode[] nodes) {
		List names = new ArrayList();
		for (int i = 0; i < nodes.length; i++) {
			names.add(nodes[i].getName());
		}
		return names;
	}

	/**
	 * The path goes into the query string as given, with no URL encoding.
	 */
	private static FileNode[] list(String path) throws Exception {
		return DavXMLUtils.readXMLFileNodes(new ByteArrayInputStream(get("op=design_list_file&path=" + path).body));
	}

	@Test
	public void templates() throws Exception {
		// Listing paths start at the Env's directory ("reportlets/..."), while read and write
		// paths are relative to reportlets, as the env path checked below shows.
		assertTrue(names(list("reportlets")).contains("grouped.cpt"));
		WorkBook grouped = new TemplateImporter(new ByteArrayInputStream(
				get("op=design_read_template&path=grouped.cpt").body)).generateWorkBook();
		assertTrue(grouped.getReport(0).cellIterator().hasNext());

		WorkBook book = new WorkBook();
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, "Designed remotely"));
		book.addReport(sheet);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		new TemplateExporter(body).exportReport(book);
		// The server answers "true" once the template is stored, and "remote" afterwards lists
		// only new.cpt.
		assertEquals("true", post("op=design_write_template&path=remote/new.cpt", "text/xml", body.toByteArray()).text());

		FileNode[] remote = list("reportlets/remote");
		assertEquals(1, remote.length);
		assertEquals("reportlets/remote/new.cpt", remote[0].getEnvPath());
		WorkBook read = new TemplateImporter(new ByteArrayInputStream(
				get("op=design_read_template&path=remote/new.cpt").body)).generateWorkBook();
		assertEquals("Designed remotely", read.getReport(0).getCellElement(0, 0).getValue());
		// and the server runs it as a reportlet
		assertEquals("Designed remotely", get("reportlet=remote/new.cpt&format=csv").text().trim());

		// nothing outside the Env's directory, and no template that is not there
		assertEquals(400, get("op=design_list_file&path=../..").status);
		// A write that climbs out with ".." is refused as a bad request, just as the listing above
		// is.
		assertEquals(400, post("op=design_write_template&path=../x.cpt", "text/xml", body.toByteArray()).status);
		assertEquals(404, get("op=design_read_template&path=nosuch.cpt").status);
	}

	@Test
	public void previewTableData() throws Exception {
		DBTableData sales = new DBTableData(new NameDatabaseConnection("sample"),
				"SELECT REGION, AMOUNT FROM SALES WHERE REGION = '[?region|East?]' ORDER BY ID");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The table data travels as the XML request body; the parameters travel in the query
		// string.
		DavXMLUtils.writeXMLFileTableData(sales, body);

		Response r = post("op=design_preview_tabledata&rowCount=3&region=West", "text/xml", body.toByteArray());
		// The preview answers with the rows already fetched, read back as an EmbeddedTableData.
		EmbeddedTableData data = (EmbeddedTableData) DavXMLUtils.readXMLTableData(new ByteArrayInputStream(r.body));
		assertEquals(3, data.getRowCount());
		assertEquals("REGION", data.getColumnName(0));
		assertEquals("West", data.getValueAt(2, 0));

		// without rowCount all rows, with the parameter's own value
		r = post("op=design_preview_tabledata", "text/xml", body.toByteArray());
		data = (EmbeddedTableData) DavXMLUtils.readXMLTableData(new ByteArrayInputStream(r.body));
		assertEquals(30, data.getRowCount());
		assertEquals("East", data.getValueAt(29, 0));
	}
}
