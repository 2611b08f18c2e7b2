package com.fr.web.core.monitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.web.ServerTestSupport;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running server reads a config file again when it changes on disk (ConfigFileMonitor polls
 * every 10 seconds), over its own copy of the sample web application.
 */
public class ConfigMonitorTest extends ServerTestSupport {
	private static File datasource;

	@BeforeClass
	public static void startServer() throws Exception {
		// Quartz's update check would reach out over the network at startup.
		System.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		File webapp = copySampleWebApp();
		datasource = new File(webapp, "WEB-INF/resources/datasource.xml");
		startServer(webapp);
	}

	@Test
	public void changedDatasourceIsReadAgain() throws Exception {
		assertNotNull(FRContext.getDatasourceManager().getTableData("sales"));
		assertNull(FRContext.getDatasourceManager().getTableData("extra"));
		// The pause lets the rewritten file get a modification time later than the one read at
		// startup.
		Thread.sleep(50);
		DatasourceManager changed = new DatasourceManager();
		changed.readXMLFile(datasource);
		// The extra table data is only added in the file on disk. The test passes only once the
		// server reads that file again.
		changed.putTableData("extra", new DBTableData(new NameDatabaseConnection("sample"), "SELECT 1"));
		changed.writeXMLFile(datasource);
		// another file read after the change must not hide it
		FRContext.setFunctionManager(null);
		FRContext.getFunctionManager();

		// Polling up to 250 × 100 ms = 25 s covers more than two 10-second monitor cycles.
		for (int i = 0; i < 250 && FRContext.getDatasourceManager().getTableData("extra") == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull(FRContext.getDatasourceManager().getTableData("extra"));
	}
}
