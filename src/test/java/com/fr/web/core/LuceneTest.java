/*
 * Points user.home and FR_HOME at a temporary directory, so the Lucene index and the HTML
 * documents searched both live there. The directory is seeded with the sample's documents plus one
 * extra server page. search() sends lucene_server and lucene_user queries and looks for hits
 * written as {text:'title',href:'path',...}. It then checks that a new page stays unseen until
 * index.html is newer than the index. The properties are set before any search runs and put back
 * afterwards.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fr.web.ServerTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W16: lucene_server and lucene_user search the HTML reports under FR_HOME/WebReport/document/server
 * and .../user, indexed with Lucene in user.home/.FR/document; both homes are temporary here.
 */
public class LuceneTest extends ServerTestSupport {
	/**
	 * The real user.home, saved so restoreHomes can put it back; FR_HOME is cleared there rather
	 * than restored.
	 */
	private static String userHome;
	private static File home;
	private static File documents;

	@BeforeClass
	public static void makeHomes() throws Exception {
		home = Files.createTempDirectory("lucene").toFile();
		userHome = System.getProperty("user.home");
		// The index is kept under user.home, so redirecting it keeps test indexes out of the real
		// home.
		System.setProperty("user.home", new File(home, "user").getPath());
		System.setProperty("FR_HOME", new File(home, "app").getPath());
		documents = new File(home, "app/WebReport/document");
		// the sample's documents (mvn jetty:run sets FR_HOME to src/main/webapp), and one more
		copy(new File(System.getProperty("basedir", "."), "src/main/webapp/WebReport/document"), documents);
		// Placed in a subfolder, so its hit carries the href "more/staff.html", relative to the
		// server documents.
		write("server/more/staff.html", "<html><head><title>Staff</title></head><body>Employees of West</body></html>");
	}

	@AfterClass
	public static void restoreHomes() {
		System.setProperty("user.home", userHome);
		System.clearProperty("FR_HOME");
		delete(home);
	}

	/**
	 * Recursive: listFiles returns null for a plain file, which ends the loop, and each directory
	 * is emptied before it is deleted itself.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	private static void write(String path, String text) throws Exception {
		File file = new File(documents, path);
		// Creates missing folders such as server/more first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void search() throws Exception {
		String found = get("op=lucene_server&query=revenue").text();
		assertTrue(found, found.indexOf("{text:'Sales by region',href:'sales.html',") >= 0);
		// Staff has no "revenue" in it, and the user's notes belong to the other kind.
		assertTrue(found, found.indexOf("Staff") < 0 && found.indexOf("My notes") < 0);
		assertTrue(get("op=lucene_server&query=pears").text().indexOf("{text:'Fruit',href:'products.html',") >= 0);
		assertTrue(get("op=lucene_server&query=employees").text().indexOf("{text:'Staff',href:'more/staff.html',") >= 0);
		// A query with no hits gives an empty body.
		assertEquals("", get("op=lucene_server&query=nothing").text().trim());
		// each kind has its own documents and index
		String mine = get("op=lucene_user&query=revenue").text();
		assertTrue(mine, mine.indexOf("{text:'My notes',href:'notes.html',") >= 0 && mine.indexOf("Sales") < 0);

		// a new report is found once index.html is newer than the index
		write("server/plan.html", "<html><head><title>Plan</title></head><body>Revenue plan</body></html>");
		// plan.html is written after the index exists, so the index is not rebuilt and the new
		// page is not found.
		assertTrue(get("op=lucene_server&query=plan").text().indexOf("Plan") < 0);
		// One minute (60000 ms) ahead makes index.html surely newer than the index, which triggers
		// a rebuild on the next query.
		new File(documents, "server/index.html").setLastModified(System.currentTimeMillis() + 60000);
		String plan = get("op=lucene_server&query=plan").text();
		assertTrue(plan, plan.indexOf("{text:'Plan',href:'plan.html',") >= 0);
	}
}
