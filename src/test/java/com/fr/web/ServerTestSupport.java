package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.core.SessionDealWith;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the server tests: starts Jetty once per test class on 127.0.0.1 (a free port) over the
 * sample web application in src/main/webapp, whose web.xml maps ReportServlet to /ReportServer, and
 * sends it real HTTP requests. The HTTP session cookie is kept between the requests of a class.
 */
public abstract class ServerTestSupport {
	protected static Server server;
	/** http://127.0.0.1:PORT/ReportServer */
	protected static String servletURL;
	private static String cookie;

	@BeforeClass
	public static void startServer() throws Exception {
		// basedir when the test runner sets it, otherwise the working directory.
		startServer(new File(System.getProperty("basedir", "."), "src/main/webapp"));
	}

	/**
	 * Starts Jetty over another web application directory (e.g. a test's own copy of the sample);
	 * a subclass calls it from its own static startServer(), which hides this class's one.
	 */
	protected static void startServer(File webappDir) throws Exception {
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the OS pick a free port; the actual port is read back only after start.
		connector.setPort(0);
		server.addConnector(connector);

		WebAppContext webApp = new WebAppContext();
		webApp.setContextPath("/");
		webApp.setResourceBase(webappDir.getAbsolutePath());
		// the servlet and the engine come from the test class path, so that tests see the same FRContext
		webApp.setParentLoaderPriority(true);
		// A web app that fails to start makes server.start throw, instead of serving an
		// unavailable servlet.
		webApp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webApp);
		server.start();

		servletURL = "http://127.0.0.1:" + connector.getLocalPort() + "/ReportServer";
		// Cleared so that a cookie from the server of an earlier class is never sent to this one.
		cookie = null;
		// the sample has privileges on: log in as its user (a test's own privilege.xml may lack it)
		get("op=fs_u_login&uid=admin&pwd=admin");
	}

	/**
	 * A copy of the sample web application in a new temporary directory, for a test that changes
	 * its files before or while the server runs over it (see startServer(File)).
	 */
	protected static File copySampleWebApp() throws Exception {
		// Kept in a static field so that stopServer deletes it.
		webAppCopy = Files.createTempDirectory("webapp").toFile();
		copy(new File(System.getProperty("basedir", "."), "src/main/webapp"), webAppCopy);
		return webAppCopy;
	}

	/** The copy made by copySampleWebApp, deleted by stopServer. */
	private static File webAppCopy;

	private static void delete(File file) {
		File[] files = file.listFiles();
		// listFiles is null for a plain file, so a file is deleted with no recursion.
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}

	protected static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			// Files.copy fails when the target exists, so the target tree must be new.
			Files.copy(from.toPath(), to.toPath());
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		Map sessionIDMap = FRCoreContext.getSessionIDMap();
		List sessionIDs;
		// The ids are copied under the map's lock; closeSession then removes them from the map,
		// not from the copy being iterated.
		synchronized (sessionIDMap) {
			sessionIDs = new ArrayList(sessionIDMap.keySet());
		}
		for (Iterator it = sessionIDs.iterator(); it.hasNext();) {
			SessionDealWith.closeSession((String) it.next(), null);
		}
		if (server != null) {
			server.stop();
			server = null;
		}
		// The next test class starts without this server's Env.
		FRContext.setCurrentEnv(null);
		if (webAppCopy != null) {
			delete(webAppCopy);
			webAppCopy = null;
		}
	}

	/**
	 * GET servletURL?query (query already URL-encoded, may be empty).
	 */
	protected static Response get(String query) throws Exception {
		return send("GET", query, null, null);
	}

	/**
	 * POST to servletURL?query with the body as it is, of the given content type
	 * (application/x-www-form-urlencoded for form parameters).
	 */
	protected static Response post(String query, String contentType, byte[] body) throws Exception {
		return send("POST", query, contentType, body);
	}

	private static Response send(String method, String query, String contentType, byte[] body) throws Exception {
		// An empty or null query gets no "?".
		URL url = new URL(query == null || query.length() == 0 ? servletURL : servletURL + "?" + query);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		// Redirects are not followed, so a test sees the status and Location itself.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}

		Response response = new Response();
		response.status = conn.getResponseCode();
		response.contentType = conn.getContentType();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			// Only the name=value part is kept. A response that sets several cookies keeps just
			// the one header getHeaderField returns.
			cookie = setCookie.split(";")[0];
		}
		// getInputStream throws for status 400 and above, so the error stream is read; it may be
		// null, which gives an empty body.
		InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
		}
		response.body = bytes.toByteArray();
		conn.disconnect();
		return response;
	}

	protected static class Response {
		public int status;
		public String contentType;
		public byte[] body;

		public String text() throws Exception {
			// Always decoded as UTF-8, the server charset that config.xml sets.
			return new String(body, "UTF-8");
		}
	}
}
