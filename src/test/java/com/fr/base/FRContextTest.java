/*
 * Checks that FRContext builds its ConfigManager from config.xml in the resources folder of the
 * current LocalEnv, keeps it, and builds it again after a null reset or a new Env. setUp remembers
 * the old Env and makes a throwaway WEB-INF tree. tearDown restores that Env and deletes the tree
 * from the file up to the root, because File.delete removes only empty directories.
 */
package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.web.ConfigManager;

/**
 * The managers come from the current Env's resources, and are read again when reset.
 */
public class FRContextTest {
	private Env oldEnv;
	private File webInf;

	@Before
	public void setUp() throws IOException {
		oldEnv = FRContext.getCurrentEnv();
		// createTempFile reserves a unique name; deleting that file lets the name become the root
		// directory that mkdirs then builds, with WEB-INF and resources below it.
		File root = File.createTempFile("frcontext", "");
		root.delete();
		webInf = new File(root, "WEB-INF");
		new File(webInf, "resources").mkdirs();
	}

	@After
	public void tearDown() {
		FRContext.setCurrentEnv(oldEnv);
		new File(webInf, "resources/config.xml").delete();
		new File(webInf, "resources").delete();
		webInf.delete();
		webInf.getParentFile().delete();
	}

	@Test
	public void managersReadFromCurrentEnv() throws Exception {
		writeConfig(12345, "处理");
		FRContext.setCurrentEnv(new LocalEnv(webInf.getPath()));
		ConfigManager config = FRContext.getConfigManager();
		assertEquals(12345, config.getSessionTimeout());
		assertEquals("处理", config.getProcessorPath());
		assertSame(config, FRContext.getConfigManager());

		// Kept until reset, then read again from the Env.
		writeConfig(777, "p");
		assertEquals(12345, FRContext.getConfigManager().getSessionTimeout());
		FRContext.setConfigManager(null);
		assertEquals(777, FRContext.getConfigManager().getSessionTimeout());

		// A new Env drops every manager; a missing resource gives the defaults.
		FRContext.setCurrentEnv(new LocalEnv(new File(webInf, "none").getPath()));
		assertNotSame(config, FRContext.getConfigManager());
		assertEquals(new ConfigManager().getSessionTimeout(), FRContext.getConfigManager().getSessionTimeout());
	}

	/**
	 * Overwrites config.xml on each call; processorPath goes on the Write element and
	 * sessionTimeout on SM, and the test reads both back through the ConfigManager getters.
	 */
	private void writeConfig(long timeout, String processorPath) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(webInf, "resources/config.xml"));
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ReportServerParameter>"
				+ "<Write processorPath=\"" + processorPath + "\"/><SM sessionTimeout=\"" + timeout + "\"/>"
				+ "</ReportServerParameter>").getBytes("UTF-8"));
		out.close();
	}
}
